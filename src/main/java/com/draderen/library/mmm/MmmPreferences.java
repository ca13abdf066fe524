/*
 * Static accessors over a single private SharedPreferences file that holds the library's settings,
 * identifiers, check-in state, per-geofence trigger counters and last known location. Each
 * accessor names one key and its default, and the private helpers at the bottom do all reads and
 * writes. Every write goes through commit. Booleans are stored as ints and doubles as floats, so a
 * key must always be read with the same helper type that wrote it.
 */
package com.draderen.library.mmm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MmmPreferences {
	/**
	 * Every accessor uses this one file name; renaming it would abandon all stored values,
	 * including the generated device ids.
	 */
	private static final String saveDataFile = "MMMSavedPreferences";
	
    public static String getToken(Context context) {
    	// Returns an empty string, not null, when no token has been stored.
    	return getString(context, saveDataFile, "token", "");
    }

    static void setToken(Context context, String value) {
    	putString(context, saveDataFile, "token", value);
    }

    public static String getUserId(Context context) {
    	return getString(context, saveDataFile, "user_ID", "");
    }

    public static void setUserId(Context context, String value) {
    	putString(context, saveDataFile, "user_ID", value);
    }

    static void setAppName(Context context, String appName) {
    	putString(context, saveDataFile, "appName", appName);
    }

    static String getAppName(Context context) {
    	return getString(context, saveDataFile, "appName", "");
    }

    static void setApiKey(Context context, String apiKey) {
    	putString(context, saveDataFile, "apiKey", apiKey);
    }

    static String getApiKey(Context context) {
    	return getString(context, saveDataFile, "apiKey", "");
    }

    public static String getCountryCode(Context context) {
    	// Falls back to the manager's country code while no value is stored under this key; no
    	// setter in this class writes countryCode, so the fallback is recomputed on every call.
    	return getString(context, saveDataFile, "countryCode", MmmManager.getCountryCode());
    }

    public static String getLanguageCode(Context context) {
    	return getString(context, saveDataFile, "languageCode", MmmManager.getLanguageCode());
    }

    public static int getTimezone(Context context) {
    	// Defaults to the manager's timezone offset in minutes whenever no int is stored under
    	// this key.
    	return getInt(context, saveDataFile, "timezone", MmmManager.getTimezoneOffsetMinutes());
    }

    public static String getDeviceId(Context context) {
    	// The null default is what separates an id that was never generated from one that is
    	// already stored.
    	String value = getString(context, saveDataFile, "m_ID", null);
    	
    	if (value == null) {
    		UUID uuid = UUID.randomUUID();
    		if (uuid != null) {
    			// The input hashed through MmmManager.sha1Hex is a random UUID plus the package
    			// name, so each app install gets its own id. Storing it keeps the id stable until
    			// saveMid replaces it or the app's data is cleared.
    			value = MmmManager.sha1Hex(uuid.toString() + context.getPackageName());
    			putString(context, saveDataFile, "m_ID", value);
    		}
    	}

    	return value;
    }

    public static String getMid(Context context) {
    	// This is an alias of getDeviceId, so it too generates and stores the id on first use.
    	return getDeviceId(context);
    }

    public static void saveMid(Context context, String value) {
    	// Overwrites the m_ID key that getDeviceId reads. Passing null removes the key, so the
    	// next read generates a fresh id.
    	putString(context, saveDataFile, "m_ID", value);
    }

    /**
     * Kept under its own m_LOGGING_ID key, apart from getDeviceId's m_ID, so the anonymous copy of
     * the check-in never carries the device id.
     */
    public static String getLoggingDeviceId(Context context) {
    	String value = getString(context, saveDataFile, "m_LOGGING_ID", null);
    	
    	if (value == null) {
    		UUID uuid = UUID.randomUUID();
    		if (uuid != null) {
    			// The logging prefix changes the hashed input, so this id is built from different
    			// input than the one getDeviceId hashes.
    			value = MmmManager.sha1Hex("logging" + uuid.toString() + context.getPackageName());
    			putString(context, saveDataFile, "m_LOGGING_ID", value);
    		}
    	}

    	return value;
    }
    
    public static boolean isSoundEnabled(Context context){
    	// Sound, vibration, light and mmmEnabled all default to true while unset.
    	return getBoolean(context, saveDataFile, "soundEnabled", true);
    }
    
    public static void setSoundEnabled(Context context, boolean value) {
    	putBoolean(context, saveDataFile, "soundEnabled", value);
    }

    public static boolean isVibrationEnabled(Context context) {
    	return getBoolean(context, saveDataFile, "vibrationEnabled", true);
    }
    
    public static void setVibrationEnabled(Context context, boolean value) {
    	putBoolean(context, saveDataFile, "vibrationEnabled", value);
    }

    public static boolean isLightEnabled(Context context) {
    	return getBoolean(context, saveDataFile, "lightEnabled", true);
    }

    public static void setLightEnabled(Context context, boolean value) {
    	putBoolean(context, saveDataFile, "lightEnabled", value);
    }    
    
    public static boolean isMmmEnabled(Context context) {
    	return getBoolean(context, saveDataFile, "mmmEnabled", true);
    }

    public static void setMmmEnabled(Context context, boolean value) {
    	putBoolean(context, saveDataFile, "mmmEnabled", value);
    }    

    /**
     * Stores the setting and applies it: enabling registers for push, disabling unregisters.
     */
    public static void setNotificationsEnabled(Context context, boolean value) {
    	setMmmEnabled(context, value);
    	MmmManager.getInstance().applyEnabledSetting();
    }

    /**
     * Forgets the last check-in payload, so the first check-in after enabling is always sent.
     */
    static void onEnabled(Context context) {
    	// SharedPreferences treats putString with null as a removal, so getLastCheckinJsonString
    	// then returns its empty-string default.
    	putString(context, saveDataFile, "lastCheckinJsonString", null);
    }

    public static int getIconResourceId(Context context) {
    	return getInt(context, saveDataFile, "iconResourceId", 0);
    }

    public static void setIconResourceId(Context context, int value) {
    	putInt(context, saveDataFile, "iconResourceId", value);
    }    

    public static int getLedArgb(Context context) {
    	// The default 0xffffffff is the int -1, with every ARGB channel set to ff.
    	return getInt(context, saveDataFile, "ledARGB", 0xffffffff);
    }

    public static void setLedArgb(Context context, int value) {
    	putInt(context, saveDataFile, "ledARGB", value);
    }    

    public static long getInboxPushValidityTimeOffset(Context context) {
    	// The default is 60 * 60 * 24 * 7 = 604800, the number of seconds in seven days. This
    	// class has no setter for this key.
    	return getLong(context, saveDataFile, "inboxPushValidityTimeOffset", 60 * 60 * 24 * 7);
    }

    
    static boolean isFakingEnabled(Context context) {
    	// Faking defaults to off. The fake getters below return null when unset, and no setter for
    	// any of them exists in this class.
    	return getBoolean(context, saveDataFile, "fakingEnabled", false);
    }

    static String getFakePackageName(Context context) {
    	return getString(context, saveDataFile, "fakePackageName", null);
    }

    static String getFakeAppVersion(Context context) {
    	return getString(context, saveDataFile, "fakeAppVersion", null);
    }

    static String getFakeOsVersion(Context context) {
    	return getString(context, saveDataFile, "fakeOSVersion", null);
    }

    static String getFakeBuild(Context context) {
    	return getString(context, saveDataFile, "fakeBuild", null);
    }

    static String getFakeMmmVersion(Context context) {
    	return getString(context, saveDataFile, "fakeMMMVersion", null);
    }

    static String getFakeApiKey(Context context) {
    	return getString(context, saveDataFile, "fakeApiKey", null);
    }

    static long getLastGeofenceTriggerCount(Context context, long geofenceId) {
    	// The key is suffixed with the geofence id, so id 42 reads lastGeofenceTriggerCount_42.
    	// The getter takes a long and the setter takes an int, but both produce the same digits
    	// for ids within int range. The count is 0 until the first write.
    	return getLong(context, saveDataFile, "lastGeofenceTriggerCount_" + geofenceId, 0);
    }
    
    static void setLastGeofenceTriggerCount(Context context, int geofenceId, long count){
    	putLong(context, saveDataFile, "lastGeofenceTriggerCount_" + geofenceId, count);
    }    

    static long getLastGeofenceTriggeredPushTimestamp(Context context, int geofenceId){
    	// Returns 0 while the geofence has no recorded triggered push, per geofence id as with the
    	// count.
    	return getLong(context, saveDataFile, "lastGeofenceTriggeredPushTimestamp_" + geofenceId, 0);
    }

    static void setLastGeofenceTriggeredPushTimestamp(Context context, int geofenceId, long time){
    	putLong(context, saveDataFile, "lastGeofenceTriggeredPushTimestamp_" + geofenceId, time);
    }

    public static long getGeofenceWaitingTimeToRepeatCampaign(Context context){
    	// Defaults to 300 while unset; this class has no setter for this key.
    	return getLong(context, saveDataFile, "geofenceWaitingTimeToRepeatCampaign", 300);
    }

    public static boolean isPostLocalNotificationWhenPushReceivedInForeground(Context context){
    	// Defaults to true; this class has no setter for this key.
    	return getBoolean(context, saveDataFile, "postLocalNotificationWhenPushReceivedInForeground", true);
    }

    public static boolean getTrackSignificantLocationUpdates(Context context){
    	return getBoolean(context, saveDataFile, "trackSignificantLocationUpdates", true);
    }
    
    public static void setTrackSignificantLocationUpdates(Context context, boolean value) {
    	putBoolean(context, saveDataFile, "trackSignificantLocationUpdates", value);
    }


    public static boolean isLogUserPositionUpdates(Context context) {
    	// Both position-logging flags default to false, and this class has no setter for either.
    	return getBoolean(context, saveDataFile, "logUserPositionUpdates", false);
    }

    public static boolean isAnonymousLogUserPositionUpdates(Context context) {
    	return getBoolean(context, saveDataFile, "anonymousLogUserPositionUpdates", false);
    }

    static void setLastCheckIn(Context context, String value) {
    	// Written here, but this class has no getter for lastCheckIn.
    	putString(context, saveDataFile, "lastCheckIn", value);
    }

    static void setDefaultActivityToLoad(Context context, String activityName) {
    	putString(context, saveDataFile, "defaultActivityToLoad", activityName);
    }

    static String getDefaultActivityToLoad(Context context) {
    	return getString(context, saveDataFile, "defaultActivityToLoad", null);
    }

    static void setLastLocationServicesEnabled(Context context, boolean value){
    	putBoolean(context, saveDataFile, "lastLocationServicesEnabled", value);
    }

    static boolean isLastLocationServicesEnabled(Context context){
    	// Reads false until a value has been stored.
    	return getBoolean(context, saveDataFile, "lastLocationServicesEnabled", false);
    }

    static void setFirstInboxRequest(Context context, boolean value) {
    	putBoolean(context, saveDataFile, "firstInboxRequest", value);
    }

    static boolean isFirstInboxRequest(Context context) {
    	// Reads false until setFirstInboxRequest stores a value.
    	return getBoolean(context, saveDataFile, "firstInboxRequest", false);
    }

    static void setLastCheckinTimestamp(Context context, long value) {
    	putLong(context, saveDataFile, "lastCheckinTimestamp", value);
    }

    static long getLastCheckinTimestamp(Context context) {
    	// Returns 0 until the first check-in timestamp is stored.
    	return getLong(context, saveDataFile, "lastCheckinTimestamp", 0);
    }

    static void setLastCheckinJsonString(Context context, String value) {
    	putString(context, saveDataFile, "lastCheckinJsonString", value);
    }

    static String getLastCheckinJsonString(Context context) {
    	// Returns an empty string when the key is unset or after onEnabled has removed it.
    	return getString(context, saveDataFile, "lastCheckinJsonString", "");
    }

    public static double getLocationLatitude(Context context) {
    	// The value is stored as a float, so 48.8566123 comes back near 48.856613. The 0.0 default
    	// cannot be told apart from a stored position at exactly 0.
    	return getDouble(context, saveDataFile, "locationLatitude", 0.0);
    }

    public static void setLocationLatitude(Context context, double value) {
    	putDouble(context, saveDataFile, "locationLatitude", value);
    }

    public static double getLocationLongitude(Context context) {
    	return getDouble(context, saveDataFile, "locationLongitude", 0.0);
    }

    public static void setLocationLongitude(Context context, double value) {
    	putDouble(context, saveDataFile, "locationLongitude", value);
    }

    
    /////// INTERNAL FUNCTIONS /////////////
    private static String getString(Context context, String fileName, String field, String defaultValue) {
    	// MODE_PRIVATE keeps the file readable only by this app.
    	SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    	
    	return preferences.getString(field, defaultValue);
    }
    
    private static void putString(Context context, String fileName, String field, String value) {
    	SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(field, value);
        // commit writes to disk before it returns; each of the put helpers follows the same
        // pattern.
        editor.commit();    	
    }

    private static boolean getBoolean(Context context, String fileName, String field, boolean defaultValue) {
    	SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    	// Booleans are stored as ints (1 = true)
    	int intValue = preferences.getInt(field, defaultValue ? 1 : 0);
    	
    	// Only a stored 1 reads as true; any other int, such as 2, reads as false.
    	return intValue == 1;
    }
    
    private static void putBoolean(Context context, String fileName, String field, boolean value) {
    	SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Booleans are stored as ints (1 = true)
        editor.putInt(field, value ? 1 : 0);
        editor.commit();    	
    }

    private static int getInt(Context context, String fileName, String field, int defaultValue) {
    	SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    	
    	// This throws ClassCastException if the key was written with a different type, such as
    	// through putLong.
    	return preferences.getInt(field, defaultValue);
    }
    
    private static void putInt(Context context, String fileName, String field, int value) {
    	SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(field, value);
        editor.commit();    	
    }

    private static long getLong(Context context, String fileName, String field, long defaultValue) {
    	SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    	
    	return preferences.getLong(field, defaultValue);
    }
    
    private static void putLong(Context context, String fileName, String field, long value) {
    	SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(field, value);
        editor.commit();    	
    }

    private static double getDouble(Context context, String fileName, String field, double defaultValue) {
    	SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    	
    	// The value is read as a float and widened to double, so precision lost on write is not
    	// recovered.
    	return preferences.getFloat(field, (float)defaultValue);
    }
    
    private static void putDouble(Context context, String fileName, String field, double value) {
    	SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The cast keeps only about seven significant digits of the double.
        editor.putFloat(field, (float)value);
        editor.commit();    	
    }
}
