/*
 * A CardView that also acts as a RevealWidget by handing every reveal operation (overlay drawable,
 * scrim color, RevealInfo, and the start and end of a reveal) to a RevealOverlayHelper kept in one
 * field. Only isOpaque and draw test that field for null, and with no helper they fall back to
 * CardView's own opacity and drawing.
 */
package app.reveal.overlay;

import androidx.cardview.widget.CardView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.reveal.RevealOverlayHelper;
import app.reveal.RevealWidget;

public class RevealOverlayView extends CardView implements RevealWidget {

    // Never assigned here; the methods using it end with a NullPointerException
    private RevealOverlayHelper overlayHelper;

    /**
     * This (Context, AttributeSet) signature is the one layout inflation calls when building the
     * view from XML, and it does nothing beyond CardView's setup.
     */
    public RevealOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getCircularRevealOverlayDrawable() {
        overlayHelper.getCircularRevealOverlayDrawable();
        throw null;
    }

    @Override
    public int getCircularRevealScrimColor() {
        overlayHelper.getCircularRevealScrimColor();
        throw null;
    }

    @Override
    public RevealInfo getRevealInfo() { overlayHelper.getRevealInfo(); throw null; }

    /**
     * When the helper is null, the result is CardView's isOpaque, so opacity still has a defined
     * answer.
     */
    @Override
    public boolean isOpaque() {
        if (overlayHelper != null) {
            overlayHelper.isOpaque();
            throw null;
        }
        return super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        overlayHelper.setCircularRevealOverlayDrawable(drawable);
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        overlayHelper.setCircularRevealScrimColor(color);
        throw null;
    }

    @Override
    public void setRevealInfo(RevealInfo revealInfo) { overlayHelper.setRevealInfo(revealInfo); throw null; }

    @Override
    public void startReveal() { overlayHelper.startReveal(); throw null; }

    @Override
    public void endReveal() { overlayHelper.endReveal(); throw null; }

    /**
     * When the helper is null, CardView draws its background and children through super.draw as
     * usual.
     */
    @Override
    public void draw(Canvas canvas) {
        if (overlayHelper != null) {
            overlayHelper.draw(canvas);
            throw null;
        }
        super.draw(canvas);
    }
}
