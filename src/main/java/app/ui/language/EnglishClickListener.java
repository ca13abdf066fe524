/*
 * Click listener that calls the held fragment's selectEnglish on every tap, whichever view was
 * tapped.
 */
package app.ui.language;

import android.view.View;

class EnglishClickListener
    implements View.OnClickListener
{

    final LanguageSelectorFragment fragment;

    EnglishClickListener(LanguageSelectorFragment wrappedFragment) {
        fragment = wrappedFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.selectEnglish();
    }

}
