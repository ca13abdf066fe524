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
	static String getCountryPref(Context context, String environmentName, String appName, String appVersionString) {
		// The key joins environment, app name and version with underscores, so each combination
		// keeps its own value. Returns null if never saved.
		return readString(context, "LottusseSavedPreferences", "lottussePrefsCountry_" + environmentName + "_" + appName + "_"  + appVersionString, null);
	}

	/**
	 * Returns the saved language preference
	 */
	static String getLanguagePref(Context context, String environmentName, String appName, String appVersionString) {
		return readString(context, "LottusseSavedPreferences", "lottussePrefsLanguage_" + environmentName + "_" + appName + "_" + appVersionString, null);
	}

	private static String readString(Context mApp, String prefsName, String key, String defaultValue) {
		// All values share one private preferences file named LottusseSavedPreferences.
		SharedPreferences preferences = mApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}
	
	private static void writeString(Context mApp, String prefsName, String key, String value) {
		SharedPreferences preferences = mApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously and blocks the calling thread until the value is stored.
		editor.commit();
	}

	/**
	 * Saves the country preference
	 */
	static void setCountryPref(Context mApp, String environmentName, String appName, String appVersionString, String value) {
		writeString(mApp, "LottusseSavedPreferences", "lottussePrefsCountry_" + environmentName + "_" + appName + "_" + appVersionString, value);
	}

	
	/**
	 * Saves the language preference
	 */
	static void setLanguagePref(Context mApp, String environmentName, String appName, String appVersionString, String value) {
		writeString(mApp, "LottusseSavedPreferences", "lottussePrefsLanguage_" + environmentName + "_" + appName + "_" + appVersionString, value);
	}
	
	/**
	 * Gets the last update timestamp
	 * @param appVersionString suffix of the preference key
	 * 
	 * @return timestamp, or 0 if none was saved
	 */
	public static long getTimestamp(Context mApp, String appVersionString) {
		// Unlike country and language, this key has no separator and no environment or app name:
		// version "2.1" gives lottussePrefsTimestamp2.1.
		return readLong(mApp, "LottusseSavedPreferences", "lottussePrefsTimestamp" + appVersionString, 0);
	}
	
	private static void writeLong(Context mApp, String prefsName, String key, long value) {
		SharedPreferences preferences = mApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Writes the last update timestamp
	 * @param appVersionString suffix of the preference key
	 * @param timestamp the timestamp
	 */
	public static void setTimestamp(Context mApp, String appVersionString, long timestamp) {
		// Must build the same key string as getTimestamp, or a saved value will never be read
		// back.
		writeLong(mApp, "LottusseSavedPreferences", "lottussePrefsTimestamp" + appVersionString, timestamp);
	}	

	private static long readLong(Context mApp, String prefsName, String key, long defaultValue) {
		SharedPreferences preferences = mApp.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getLong(key, defaultValue);
	}
	
}
