/*
 * Forwards an Animator's start and end to the RevealWidget it was built with, so the widget learns
 * when its reveal begins and finishes.
 */
package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Tells the widget when its reveal animation starts and ends.
 */
class RevealListener extends AnimatorListenerAdapter {

    final RevealWidget widget;

    RevealListener(RevealWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        widget.startReveal();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        widget.endReveal();
    }
}
