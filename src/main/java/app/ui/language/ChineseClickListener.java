/*
 * Click listener that calls the held fragment's selectChinese on every tap, whichever view was
 * tapped.
 */
package app.ui.language;

import android.view.View;

class ChineseClickListener
    implements View.OnClickListener
{

    final LanguageSelectorFragment fragment;

    ChineseClickListener(LanguageSelectorFragment wrappedFragment) {
        fragment = wrappedFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.selectChinese();
    }

}
