/*
 * Forwards a tap to the page 3 fragment's selectMalaise2, which records malaise level 2 and
 * highlights that face.
 */
package app.questionnaire.page3;

import android.view.View;

class Malaise2ClickListener implements View.OnClickListener {
    final QuestionPage3Fragment screen;

    Malaise2ClickListener(QuestionPage3Fragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.selectMalaise2();
    }
}
