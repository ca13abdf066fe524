/*
 * Static methods compute edge and corner offsets from a corner radius and a shadow size. The
 * wrapper itself is created around no drawable.
 */
package app.shadow;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

import android.graphics.Rect;

public class CardShadowHelper extends DrawableWrapper {

    /**
     * cos 45° ≈ 0.7071, so padding adds (1 − COS_45) ≈ 0.2929 of the maximum shadow size.
     */
    static final double COS_45 = Math.cos(Math.toRadians(45));

    /**
     * Example: radius 10 and maxShadowSize 8 give 10 + 0.2929 × 8 ≈ 12.34 with padding, and 10
     * without.
     */
    public static float computeEdgeOffset(float radius, float maxShadowSize, boolean addPadding) {
        return addPadding
            ? (float) (radius + (1 - COS_45) * maxShadowSize)
            : radius;
    }

    /**
     * The radius counts 1.5 times here. Radius 10 and maxShadowSize 8 give 15 + 2.34 ≈ 17.34 with
     * padding, and 15 without.
     */
    public static float computeCornerOffset(float radius, float maxShadowSize, boolean addPadding) {
        return addPadding
            ? (float) (radius * 1.5f + (1 - COS_45) * maxShadowSize)
            : radius * 1.5f;
    }

    protected CardShadowHelper(){ super(null); }

    public final void setCornerRadius(float radius) { throw null; }

    public void setShadowSize(float shadowSize, float maxShadowSize) { throw null; }

    public float getMaxElevation() { throw null; }

    public void setMaxElevation(float maxElevation) { throw null; }

    @Override
    public boolean getPadding(Rect rect) { throw null; }
}
