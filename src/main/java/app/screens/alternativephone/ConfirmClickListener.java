/*
 * Sends confirm taps to submit(), which checks the inputs and starts the form request.
 */
package app.screens.alternativephone;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final AlternativePhoneFragment fragment;

    ConfirmClickListener(AlternativePhoneFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        fragment.submit();
    }
}
