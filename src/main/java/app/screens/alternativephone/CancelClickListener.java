package app.screens.alternativephone;

import android.view.View;

/**
 * Sends cancel taps to goBack, which sets the session flag.
 */
class CancelClickListener implements View.OnClickListener {
    final AlternativePhoneFragment AlternativePhoneFragment;

    CancelClickListener(AlternativePhoneFragment AlternativePhoneFragment) {
        this.AlternativePhoneFragment = AlternativePhoneFragment;
    }
    @Override
    public void onClick(View v) {
        AlternativePhoneFragment.goBack();
    }
}
