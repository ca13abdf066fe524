/*
 * Forwards a tap to the page 3 fragment's selectMalaise3, which records malaise level 3 and
 * highlights that face.
 */
package app.questionnaire.page3;

import android.view.View;

class Malaise3ClickListener implements View.OnClickListener {
    final QuestionPage3Fragment screen;

    Malaise3ClickListener(QuestionPage3Fragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectMalaise3();
    }
}
