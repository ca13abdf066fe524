/*
 * Click listener that calls the held fragment's onNextClicked on every tap, whichever view was
 * tapped.
 */
package app.ui.question;

import android.view.View;

class NextClickListener
    implements View.OnClickListener
{

    final Question1Fragment fragment;

    NextClickListener(Question1Fragment wrappedFragment) {
        fragment = wrappedFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onNextClicked();
    }

}
