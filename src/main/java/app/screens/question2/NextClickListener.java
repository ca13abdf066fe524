/*
 * Forwards each click to the bound screen's saveAnswers, which stores the switch states and opens
 * page three.
 */
package app.screens.question2;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final Question2FragmentBindings screen;
    NextClickListener(Question2FragmentBindings screen) {
        this.screen = screen;
    }
    @Override
    public void onClick(android.view.View view) {
        screen.saveAnswers();
    }
}
