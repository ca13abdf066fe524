package app.resources;

import androidx.appcompat.content.res.AppCompatResources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Static methods to resolve TypedArray values, preferring the resource referenced by the attribute when it can be loaded.
 */
public class TypedArrayResolver {

    /**
     * Prefers the value AppCompatResources.getColorStateList gives for the referenced resource, and falls back to the
     * TypedArray's own value if the attribute holds no resource id or it returns null.
     */
    public static ColorStateList resolveColorStateList(Context context, TypedArray array, int index) {
        ColorStateList value = null;

        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null)
                    return value;
            }
        }

        return array.getColorStateList(index);
    }

    /**
     * Same order as resolveColorStateList, with AppCompatResources.getDrawable for drawables.
     */
    public static Drawable resolveDrawable(Context context, TypedArray array, int index) {
        Drawable value = null;

        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                value = AppCompatResources.getDrawable(context, resourceId);
                if (value != null)
                    return value;
            }
        }

        return array.getDrawable(index);
    }
}
