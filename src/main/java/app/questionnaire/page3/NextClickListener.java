/*
 * Forwards a tap on the next button to saveAndContinue, which either stores page 3 and opens page
 * 4 or shows an alert.
 */
package app.questionnaire.page3;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final QuestionPage3Fragment screen;

    NextClickListener(QuestionPage3Fragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.saveAndContinue();
    }
}
