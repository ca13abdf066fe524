/*
 * Click listener that calls the held fragment's selectSpanish on every tap, whichever view was
 * tapped.
 */
package app.ui.language;

import android.view.View;

class SpanishClickListener
    implements View.OnClickListener
{

    final LanguageSelectorFragment fragment;

    SpanishClickListener(LanguageSelectorFragment wrappedFragment) {
        fragment = wrappedFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.selectSpanish();
    }

}
