/*
 * Forwards each click on the bound view to the phone number screen's onNextClicked handler.
 */
package app.ui.phonenumber;

import android.view.View;

class NextClickListener implements View.OnClickListener {

    final PhoneNumberScreen screen;

    NextClickListener(PhoneNumberScreen phoneNumberScreen) {
        screen = phoneNumberScreen;
    }

    @Override
    public void onClick(View view) {
        screen.onNextClicked();
    }
}
