/*
 * Forwards a tap to the page 3 fragment's selectBreathing1, which records breathing level 1 and
 * highlights that face.
 */
package app.questionnaire.page3;

import android.view.View;

class Breathing1ClickListener implements View.OnClickListener {
    final QuestionPage3Fragment screen;

    Breathing1ClickListener(QuestionPage3Fragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectBreathing1();
    }
}
