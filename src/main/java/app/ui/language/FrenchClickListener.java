/*
 * Click listener that calls the held fragment's selectFrench on every tap, whichever view was
 * tapped.
 */
package app.ui.language;

import android.view.View;

class FrenchClickListener
    implements View.OnClickListener
{

    final LanguageSelectorFragment fragment;

    FrenchClickListener(LanguageSelectorFragment wrappedFragment) {
        fragment = wrappedFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.selectFrench();
    }

}
