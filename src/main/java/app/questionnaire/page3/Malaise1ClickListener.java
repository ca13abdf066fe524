/*
 * Forwards a tap to the page 3 fragment's selectMalaise1, which records malaise level 1 and
 * highlights that face.
 */
package app.questionnaire.page3;

import android.view.View;

class Malaise1ClickListener implements View.OnClickListener {
    final QuestionPage3Fragment screen;

    Malaise1ClickListener(QuestionPage3Fragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectMalaise1();
    }
}
