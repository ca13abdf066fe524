/*
 * Lets an animator grow a reveal circle on any RevealWidget: RevealInfoProperty reads and writes
 * the widget's RevealInfo, RevealInfoEvaluator builds each in-between value, and the widget's
 * start and end callbacks bracket the animation. The property and the evaluator are shared single
 * instances that hold no state.
 */
package app.reveal;

import android.animation.TypeEvaluator;
import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * A view that can be revealed by a growing circle: it keeps its RevealInfo, a scrim colour and an
 * overlay drawable, and is told when a reveal starts and ends.
 */
public interface RevealWidget {

    void startReveal();

    void endReveal();

    RevealInfo getRevealInfo();

    void setRevealInfo(RevealInfo revealInfo);

    int getCircularRevealScrimColor();

    void setCircularRevealScrimColor(int color);

    void setCircularRevealOverlayDrawable(Drawable drawable);

    /**
     * Centre and radius of the revealed circle, in the widget's coordinates.
     */
    class RevealInfo {
        public float centerX;
        public float centerY;
        public float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }

    /**
     * The widget's RevealInfo as an animatable property.
     */
    class RevealInfoProperty extends Property<RevealWidget, RevealInfo> {
        /**
         * One shared instance; the private constructor keeps others from being made, and
         * "revealInfo" with type RevealInfo is what this Property reports as its name and value
         * type.
         */
        public static final Property<RevealWidget, RevealInfo> PROPERTY = new RevealInfoProperty();

        private RevealInfoProperty() {
            super(RevealInfo.class, "revealInfo");
        }

        @Override
        public RevealInfo get(RevealWidget widget) {
            return widget.getRevealInfo();
        }

        @Override
        public void set(RevealWidget widget, RevealInfo revealInfo) {
            widget.setRevealInfo(revealInfo);
        }
    }

    /**
     * Moves centre and radius linearly from the start to the end value.
     */
    class RevealInfoEvaluator implements TypeEvaluator<RevealInfo> {
        public static final TypeEvaluator<RevealInfo> EVALUATOR = new RevealInfoEvaluator();

        @Override
        public RevealInfo evaluate(float fraction, RevealInfo start, RevealInfo end) {
            // A fresh RevealInfo each frame, so start and end are never changed; at fraction 0.5 a
            // radius going from 0 to 100 gives 50, and the centre moves halfway too.
            return new RevealInfo(start.centerX + fraction * (end.centerX - start.centerX),
                    start.centerY + fraction * (end.centerY - start.centerY),
                    start.radius + fraction * (end.radius - start.radius));
        }
    }
}
