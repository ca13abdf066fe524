/*
 * Forwards a tap to the page 3 fragment's selectBreathing4, which records breathing level 4 and
 * highlights that face.
 */
package app.questionnaire.page3;

import android.view.View;

class Breathing4ClickListener implements View.OnClickListener {
    final QuestionPage3Fragment screen;

    Breathing4ClickListener(QuestionPage3Fragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectBreathing4();
    }
}
