package app.screens.alternativephone;

import android.view.View;

/**
 * Sends confirm taps to submit on the fragment.
 */
class ConfirmClickListener implements View.OnClickListener {
    final AlternativePhoneFragment AlternativePhoneFragment;

    ConfirmClickListener(AlternativePhoneFragment AlternativePhoneFragment) {
        this.AlternativePhoneFragment = AlternativePhoneFragment;
    }
    @Override
    public void onClick(View v) {
        AlternativePhoneFragment.submit();
    }
}
