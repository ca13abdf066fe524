package app.ui.loader;

import android.view.View;

/**
 * Click handler set on LoaderFragment's loader layout. It does nothing on click.
 */
class LoaderLayoutClickListener implements View.OnClickListener {

    final LoaderFragment owner;

    LoaderLayoutClickListener(LoaderFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Intentionally empty: the listener only makes the overlay consume clicks.
    }
}
