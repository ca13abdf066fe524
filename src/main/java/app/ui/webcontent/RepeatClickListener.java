/*
 * Forwards each click on the bound view to the recommendations screen's onFinishClicked handler.
 */
package app.ui.webcontent;

import android.view.View;

class RepeatClickListener implements View.OnClickListener {

    final RecommendationsScreen screen;

    RepeatClickListener(RecommendationsScreen recommendationsScreen) {
        screen = recommendationsScreen;
    }

    @Override
    public void onClick(View view) {
        screen.onFinishClicked();
    }
}
