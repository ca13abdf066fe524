/*
 * Forwards a tap to the page 3 fragment's selectBreathing3, which records breathing level 3 and
 * highlights that face.
 */
package app.questionnaire.page3;

import android.view.View;

class Breathing3ClickListener implements View.OnClickListener {
    final QuestionPage3Fragment screen;

    Breathing3ClickListener(QuestionPage3Fragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectBreathing3();
    }
}
