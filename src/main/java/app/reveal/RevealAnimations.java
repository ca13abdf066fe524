package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class RevealAnimations {

    /**
     *
     * @param widget The widget to reveal.
     * @param endRadius The radius from center to reach.
     * @param newX The X coordinate of the center in the widget coordinate system.
     * @param newY The Y coordinate of the center in the widget coordinate system.
     * @return Returns an {@code Animator} to start and run the entry animation of {@code widget}.
     */
    public static Animator createRevealAnimator(RevealWidget widget, final float newX, final float newY, final float endRadius) {
        // Animates the widget's RevealInfo towards the given center and radius
        Animator animator = ObjectAnimator.ofObject(
            widget, RevealWidget.RevealInfoProperty.PROPERTY, RevealWidget.RevealInfoEvaluator.EVALUATOR, new RevealWidget.RevealInfo(newX, newY, endRadius)
        );

        // On Lollipop and later a platform circular reveal is added, so the view is clipped as
        // well; older versions only animate the RevealInfo property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The circular reveal starts from the current radius, so a RevealInfo must be set on
            // the widget before this call.
            final RevealWidget.RevealInfo initialRevealInfo = widget.getRevealInfo();
            if (initialRevealInfo == null)
                throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");

            // Creates a circular reveal
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                (View)widget, (int)newX, (int)newY, initialRevealInfo.radius, endRadius
            );

            // Both play together so the clip and the RevealInfo stay in step; callers get the set,
            // not the ObjectAnimator.
            final AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(animator, circularReveal);
            animator = animSet;
        }

        return animator;
    }

    /**
     * Returns a listener for the reveal animation of {@code widget}.
     * @param widget The widget to listen for.
     * @return Returns the listener for {@code widget}
     */
    public static Animator.AnimatorListener createRevealListener(RevealWidget widget) {
        return new RevealListener(widget);
    }
}
