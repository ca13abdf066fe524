/*
 * Forwards a tap to the page 3 fragment's selectMalaise4, which records malaise level 4 and
 * highlights that face.
 */
package app.questionnaire.page3;

import android.view.View;

class Malaise4ClickListener implements View.OnClickListener {
    final QuestionPage3Fragment screen;

    Malaise4ClickListener(QuestionPage3Fragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectMalaise4();
    }
}
