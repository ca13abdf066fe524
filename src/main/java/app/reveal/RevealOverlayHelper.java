/*
 * Adds to RevealWidget a getter for the overlay drawable, Canvas drawing and an opacity answer.
 */
package app.reveal;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * What RevealOverlayView hands its reveal, drawing and opacity calls to.
 */
public interface RevealOverlayHelper extends RevealWidget {

    Drawable getCircularRevealOverlayDrawable();

    void draw(Canvas canvas);

    boolean isOpaque();
}
