package app.screens.alternativephone;

import android.view.View;

/**
 * Sends cancel taps to cancel, which sets the session flag.
 */
class CancelClickListener implements View.OnClickListener {
    final AlternativePhoneFragment fragment;

    CancelClickListener(AlternativePhoneFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.cancel();
    }
}
