package com.draderen.library.lottusse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps around getSharedPreferences/getString/putString to delegate the 
 * tedious key string concatenation
 */
public class PreferenceStore {
	/**
	 * Returns the saved country preference
	 */
	static String getCountryPref(Context context, String appName, String brand, String variant) {
		// The key joins app name, brand and variant with underscores, so each combination keeps
		// its own value. Returns null if never saved.
		return readString(context, "LottusseSavedPreferences", "lottussePrefsCountry_" + appName + "_" + brand + "_"  + variant, null);
	}

	/**
	 * Returns the saved language preference
	 */
	static String getLanguagePref(Context context, String appName, String brand, String variant) {
		return readString(context, "LottusseSavedPreferences", "lottussePrefsLanguage_" + appName + "_" + brand + "_" + variant, null);
	}

	private static String readString(Context context, String prefsName, String key, String defaultValue) {
		// All values share one private preferences file named LottusseSavedPreferences.
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}
	
	private static void writeString(Context context, String prefsName, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously and blocks the calling thread until the value is stored.
		editor.commit();
	}

	/**
	 * Saves the country preference
	 */
	static void setCountryPref(Context context, String appName, String brand, String variant, String value) {
		writeString(context, "LottusseSavedPreferences", "lottussePrefsCountry_" + appName + "_" + brand + "_" + variant, value);
	}

	
	/**
	 * Saves the language preference
	 */
	static void setLanguagePref(Context context, String appName, String brand, String variant, String value) {
		writeString(context, "LottusseSavedPreferences", "lottussePrefsLanguage_" + appName + "_" + brand + "_" + variant, value);
	}
	
	/**
	 * Gets the last update timestamp
	 * @param fileName local file name, the suffix of the preference key
	 * 
	 * @return timestamp, or 0 if none was saved
	 */
	public static long getTimestamp(Context context, String fileName) {
		// Unlike country and language, this key has no separator and no app name, brand or variant:
		// file "a_b_v_config" gives lottussePrefsTimestampa_b_v_config.
		return readLong(context, "LottusseSavedPreferences", "lottussePrefsTimestamp" + fileName, 0);
	}
	
	private static void writeLong(Context context, String prefsName, String key, long value) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Writes the last update timestamp
	 * @param fileName local file name, the suffix of the preference key
	 * @param timestamp the timestamp
	 */
	public static void setTimestamp(Context context, String fileName, long timestamp) {
		// Must build the same key string as getTimestamp, or a saved value will never be read
		// back.
		writeLong(context, "LottusseSavedPreferences", "lottussePrefsTimestamp" + fileName, timestamp);
	}	

	private static long readLong(Context context, String prefsName, String key, long defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getLong(key, defaultValue);
	}
	
}
