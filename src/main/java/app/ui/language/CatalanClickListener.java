/*
 * Click listener that calls the held fragment's selectCatalan on every tap, whichever view was
 * tapped.
 */
package app.ui.language;

import android.view.View;

class CatalanClickListener
    implements View.OnClickListener
{

    final LanguageSelectorFragment fragment;

    CatalanClickListener(LanguageSelectorFragment wrappedFragment) {
        fragment = wrappedFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.selectCatalan();
    }

}
