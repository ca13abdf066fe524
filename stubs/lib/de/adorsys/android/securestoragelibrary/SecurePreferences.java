package de.adorsys.android.securestoragelibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for adorsys' SecurePreferences (de.adorsys.android:securestoragelibrary, not served by any
 * registry): keeps the values in the app's private SharedPreferences file "SecurePreferences", without the
 * library's key-store encryption; only the members the app calls.
 */
public final class SecurePreferences {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("SecurePreferences", Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void setValue(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static int getIntValue(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public static void removeValue(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
