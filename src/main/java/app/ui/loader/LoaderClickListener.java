package app.ui.loader;

import android.view.View;

/**
 * Click handler set on LoaderDialogFragment's loader layout. It does nothing on click.
 */
class LoaderClickListener implements View.OnClickListener {

    final LoaderDialogFragment owner;

    LoaderClickListener(LoaderDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Intentionally empty: the listener only makes the overlay consume clicks.
    }
}
