/*
 * Forwards each click on the bound view to the web content screen's onAcceptClicked handler.
 */
package app.ui.webcontent;

import android.view.View;

class AcceptClickListener implements View.OnClickListener {

    final WebContentScreen screen;

    AcceptClickListener(WebContentScreen webContentScreen) {
        screen = webContentScreen;
    }

    @Override
    public void onClick(View view) {
        screen.onAcceptClicked();
    }
}
