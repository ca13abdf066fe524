/*
 * Forwards a tap to the page 3 fragment's selectBreathing2, which records breathing level 2 and
 * highlights that face.
 */
package app.questionnaire.page3;

import android.view.View;

class Breathing2ClickListener implements View.OnClickListener {
    final QuestionPage3Fragment screen;

    Breathing2ClickListener(QuestionPage3Fragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectBreathing2();
    }
}
