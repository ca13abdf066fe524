package com.draderen.library.mmm;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.draderen.library.lottusse.ContentManager;
import com.draderen.library.lottusse.UpdateListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * MMM main class
 *
 */
public class MmmManager implements UpdateListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private MmmHelper mmmHelper = new MmmHelper();
    private BootCompleteBroadcastReceiver bootReceiver = new BootCompleteBroadcastReceiver();
    private ArrayList<String> removedIds;
    private ArrayList<Geofence> schedule;
    List<CampaignListener> checkins = new ArrayList<CampaignListener>();
    Context context;
    private List<Object> pending = new ArrayList<Object>();
    private Map<String, String> customTags = new HashMap<String, String>();
    private boolean reloading = false;
    public enum GeofenceAction {NONE, ADD, REMOVE, REMOVE_THEN_ADD}
    private GeofenceAction state = GeofenceAction.NONE;

    private PendingIntent pendingIntent;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    private boolean updating = false;
    private boolean connected = false;
    private boolean started = false;

    private long lastUpdateTime = 0;

    boolean connected2 = false;
    boolean paused = false;
    boolean resumed = false;

    private boolean active = false;

    private ContentManager listener;

    private static MmmManager instance;
    
    private MmmManager() {
    	super();
    }
    
    private boolean hasLocationPermission() {
    	int p1 = a.f.a.a_2.a(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    	int p2 = a.f.a.a_2.a(context, Manifest.permission.ACCESS_FINE_LOCATION);
    	// Either coarse or fine location permission is enough.
    	return p1 == PackageManager.PERMISSION_GRANTED || p2 == PackageManager.PERMISSION_GRANTED;
    }
    
    public static String getCountry2() {
    	return Locale.getDefault().getCountry();
    }
    
    public static String getLanguage2() {
    	return Locale.getDefault().getLanguage();
    }
    
    public static int getTimezoneOffsetMinutes() {
		Calendar mCalendar = new GregorianCalendar();
		TimeZone mTimeZone = mCalendar.getTimeZone();
	    int mGMTOffset = mTimeZone.getOffset(new Date().getTime());
	    // Converts milliseconds to minutes, truncating toward zero. For example, 3,600,000 gives
	    // 60 and -19,800,000 gives -330. The current instant is used, so daylight saving is
	    // included.
	    return (int) ((double) mGMTOffset / 60000.0);
    }

    /**
     * Singleton accessor
     * @return instance
     */
    public static MmmManager getInstance() {
        if (instance == null) {
            instance = new MmmManager();
        }
        return instance;
    }
    
    void purgeExpiredCampaigns() {
    	
    	MmmDatabaseHelper dbHelper = null;

        // gt is compared in whole seconds. For example, 1,234,567 ms becomes 1234.
        long currentTime = (long) (System.currentTimeMillis() / 1000.0);
		try {
            dbHelper = new MmmDatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            
            // Remove expired campaigns
            db.delete("geofencecampaigns",
            		"gt < ?",
                    new String[]{String.valueOf(currentTime)});
            
            // Remove groups left without campaigns, together with their zones
            Cursor cur = db.rawQuery("SELECT g.`gg_id` as gg_id, count(c.`c_id`) as camp_count FROM geofencegroups as g left join geofencecampaigns as c on (c.`gg_id` = g.`gg_id`) group by g.`gg_id`", null);
            // The left join gives a count of 0 for groups with no remaining campaigns. Their zones
            // are deleted before the group row itself.
            while (cur.moveToNext()) {
            	int gg_id = cur.getInt(cur.getColumnIndex("gg_id"));
            	int camps = cur.getInt(cur.getColumnIndex("camp_count"));
            	if (camps == 0) {
            		
            		db.delete("geofencezones",
                            "gg_id = ?",
                            new String[]{String.valueOf(gg_id)});
            		
            		db.delete("geofencegroups",
            				"gg_id = ?",
                            new String[]{String.valueOf(gg_id)});
            	}
            }
            closeCursor(cur);
        }
		catch (Exception e) {
			Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        }
		finally {
            // Close the database
            if (dbHelper != null) {
                try {
                    dbHelper.close();
                }
                catch(Exception e) {

                }
            }
        }
            
        // Token sync and geofence reload run even if the database cleanup above failed.
        syncRegistration();
            
        // Reload native geofences
        reloadGeofences();
    }
    
    public void syncRegistration() {
    	// Register the stored token if enabled, otherwise unregister
        String token = MmmPreferences.getPushToken(context);
        boolean enabled = MmmPreferences.isEnabled(context);
        if (enabled) {
	        // While enabled, a null or empty stored token sends nothing. While disabled, an empty
	        // token with false is always sent.
	        if (token != null && token.length() > 0) {
	            registerToken(token, enabled);
	        }
        }
        else {
            // Sending an empty token with false is how this class unregisters.
            registerToken("", false);
        }
    }
    
    public void onTokenUpdated(String fcmToken) {
        Log.d("MMM_LIBRARY", "FCM token updated");


        boolean enabled = MmmPreferences.isEnabled(context);
        if (enabled) {
	        // Push the token
	        if (fcmToken != null && fcmToken.length() > 0) {
	            registerToken(fcmToken, enabled);
	        }
        }
        else {
            registerToken("", false);
        }
    }

    /**
     * Lazily creates the broadcast PendingIntent for GeofenceBroadcastReceiver.
     */
    PendingIntent getGeofencePendingIntent() {
        if (pendingIntent != null)
            return pendingIntent;
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // The intent is created once and cached. Request code 0 with FLAG_UPDATE_CURRENT makes
        // later calls resolve to the same broadcast.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Define the location request
     */
    LocationRequest getLocationRequest() {
        if (locationRequest != null)
            return locationRequest;
        locationRequest = LocationRequest.create();
        locationRequest.e(105);
        // Updates closer than 500 metres apart are not delivered.
        locationRequest.setSmallestDisplacement(500);
        locationRequest.g(300000);
        return locationRequest;
    }
    
    void refreshAll() {
    	removeRegion(null, true);
    }

    private SparseArray<Class<?>> classCache;
    SparseArray<Class<?>> getClassCache() {
    	if (classCache == null) {
    		classCache = new SparseArray<Class<?>>();
    	}
    	return classCache;
    }
    
    Context getContext() {
    	return context;
    }
    
    public Map<String, String> getDiagnostics() {
    	Map<String, String> ds = new HashMap<String, String>();
    	// Custom tags are copied first, so the fixed keys put afterwards replace any custom tag of
    	// the same name.
    	ds.putAll(customTags);
    	ds.put("app_version", getCustomTag("app_version"));
    	ds.put("build", getCustomTag("build"));
    	ds.put("mmm_version", getCustomTag("mmm_version"));
    	ds.put("os_version", getCustomTag("os_version"));
    	ds.put("loc_enabled", getCustomTag("loc_enabled"));
    	return ds;
    }
    
    GoogleApiClient getGoogleApiClient() {
        if (googleApiClient != null) {
            return googleApiClient;
        }
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this);
        builder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this);
        googleApiClient = builder.build();
        return googleApiClient;
    }

    @Override
    public void onLocationChanged(Location location) {
    	MmmPreferences.setLatitude(context, location.getLatitude());
    	MmmPreferences.setLongitude(context, location.getLongitude());
    	
        // The position is stored on every update, but campaign work runs at most once per 300,000
        // ms (5 minutes). Because lastUpdateTime starts at 0, the first update always passes.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < 5*60*1000)
            return;

        //make sure at least 5 minutes has passed between campaign refreshes.
        if (connected) {
            purgeExpiredCampaigns();
        } else {
        	syncRegistration();
        }
        // The timestamp is set only after the work runs, so throttled updates don't push the
        // window forward.
        lastUpdateTime = currentTime;


        // Listeners are notified through the main looper, and only for updates that pass the
        // throttle.
        new Handler(Looper.getMainLooper()).post(new LocationUpdateNotifier(this, location));
    }

    /**
     * Reload native geofences.
     */
    void reloadGeofences() {
        // Don't reload if already reloading
    	if (this.reloading == true) {
    		return;
    	}
    	this.reloading = true;
    	
        removedIds = new ArrayList<String>();

        // Collect registered geofences that need removal and reset their registration index
        MmmDatabaseHelper dbHelper = null;

        try {
            dbHelper = new MmmDatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            Cursor cur = db.query("geofencezones",
                    new String[] {"ri", "ib"},
                    "ri > 0", null, null, null, null);
            while (cur.moveToNext()) {
                String insideBoundary = cur.getString(1);
                // Inside boundary empty == removal of geofence needed
                if (insideBoundary == null || insideBoundary.length() == 0) {
                    int zone = cur.getInt(0);
                    // The id is built from the zone's ri slot number, matching the "MMM" + i ids
                    // given at registration, so this must run before ri is reset below.
                    removedIds.add("MMM" + String.valueOf(zone));
                }
            }
            closeCursor(cur);

            // Reset
            ContentValues values = new ContentValues();
            values.put("ri", 0);
            // Every zone's ri is reset to 0. Only zones re-added in the loop below get a new slot,
            // so a zone outside the nearest set stays at 0 and is not treated as registered on the
            // next reload.
            db.update("geofencezones", values, null, null);

        }
        catch (Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        }
        finally {
            // Close the database
            if (dbHelper != null) {
                try {
                    dbHelper.close();
                }
                catch(Exception ex) {
                	
                }
            }
        }

        // Reset all geofences
        this.schedule = new ArrayList<Geofence>();

        int geofenceLimit = 20;
        MmmDatabaseHelper dbHelper2 = null;
        SQLiteDatabase db2 = null;
        try {
            dbHelper2 = new MmmDatabaseHelper(context);
            db2 = dbHelper2.getWritableDatabase();

            // Start transaction
            db2.beginTransaction();

            // Cached location, used to sort zones by distance
            int lat = toE6(MmmPreferences.getLatitude(context));
            int lng = toE6(MmmPreferences.getLongitude(context));

            // Do a database query with locations sorted by distance from user
            Cursor cursor = db2.rawQuery("SELECT f.`g_id` as g_id, f.`lat` as lat, f.`lng` as lng, f.`rad` as rad, f.`n` as n, f.`ib` as ib FROM geofencezones as f, geofencecampaigns as c WHERE c.`gg_id` = f.`gg_id` " +
                            "ORDER BY (ABS(lat - ?) + ABS(lng - ?))" +
                            " LIMIT 20",
                    new String[]{String.valueOf(lat), String.valueOf(lng)});

            // Slots start at 1 because ri = 0 means "not registered", which is what the ri > 0
            // query relies on.
            int i = 1;
            while (cursor.moveToNext()) {
                int mid = cursor.getInt(cursor.getColumnIndex("g_id"));
                double nlat = fromE6(cursor.getInt(cursor.getColumnIndex("lat")));
                double nlng = fromE6(cursor.getInt(cursor.getColumnIndex("lng")));
                // The stored radius is an integer, used as the circle radius in metres.
                float rad = cursor.getInt(cursor.getColumnIndex("rad"));
                cursor.getString(cursor.getColumnIndex("ib"));

                // The query's LIMIT 20 already caps the rows, so this check matters only if the
                // two values are changed apart.
                if (i <= geofenceLimit) {
                    ContentValues values = new ContentValues();
                    values.put("ri", i);

                    db2.update("geofencezones", values, "g_id = ?", new String[]{String.valueOf(mid)});

                    // Format a geofence
                    Geofence.Builder builder = new Geofence.Builder();
                    // Request ids are slot numbers, not g_id, so the same ids are reused across
                    // reloads. The ri column is the only link from a system geofence back to its
                    // zone.
                    builder.setRequestId("MMM" + String.valueOf(i));
                    builder.a(Geofence.GEOFENCE_TRANSITION_ENTER);
                    builder.setCircularRegion(nlat, nlng, rad);
                    builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
                    Geofence geofence = builder.build();

                    // Add request
                    this.schedule.add(geofence);
                }

                i += 1; // Increase index
            }
            closeCursor(cursor);

            // Mark transaction as permanent
            db2.setTransactionSuccessful();
        }
        catch (Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        }
        finally {
            // If an exception skipped setTransactionSuccessful, this rolls back the ri updates,
            // but geofences already added to schedule are still submitted below.
            if (db2 != null) {
                try {
                    // Commit the transaction
                    db2.endTransaction();
                } catch(Exception ex) {}

            }
            if (dbHelper2 != null) {
                try {
                	dbHelper2.close();
                }
                catch (Exception e) {
                	
                }
            }
        }
        
        // Commit any geofence changes to system
        boolean nothingToRemove = removedIds.isEmpty();
        boolean nothingToAdd = schedule.isEmpty();
        // The state is set before removal or adding starts, so whichever path continues can tell
        // whether adds must follow the removal. With nothing to remove or add, the reload ends
        // here.
        if (nothingToRemove == true && nothingToAdd == true) {
            resetState();
        }
        else if (nothingToRemove == false) {
            if (nothingToAdd == true)
                this.state = GeofenceAction.REMOVE;
            else {
                this.state = GeofenceAction.REMOVE_THEN_ADD;
            }

            if (!getGoogleApiClient().c())
                getGoogleApiClient().a();
            else removeGeofences();
        }
        else {
            this.state = GeofenceAction.ADD;

            if (!getGoogleApiClient().c())
                getGoogleApiClient().a();
            else addGeofencesNow();
        }
    }

    void purgeOldDuplicates() {

        // Do database maintenance by removing old duplicate
        MmmDatabaseHelper dbHelper = null;
        try {
            dbHelper = new MmmDatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // pushTime is in seconds. Rows older than 86,400 seconds (24 hours) are deleted.
            db.delete("duplicates", "pushTime < " + String.valueOf(((long)(System.currentTimeMillis() / 1000.0)) - (60*60*24)), null);
        }
        catch (Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        }
        finally {
            // Close database
            if (dbHelper != null) {
                try {
                    dbHelper.close();
                }
                catch (Exception e) {}
            }
        }
    }

    public void enableGeofencing() {
    	MmmPreferences.setEnabled(context, true);
        MmmPreferences.onEnabled(context);
        fetchFcmToken();
    }

    void fetchFcmToken() {
        FirebaseInstanceId.getInstance().c().a(new FirebaseTokenCallback(this));
    }

    /**
     * Remove registered geofences
     */
    void removeGeofences() {
        // Without location permission nothing is removed and the method returns.
        if (!hasLocationPermission())
            return;

        // Make sure we have geofences registered
        if (this.removedIds.isEmpty() == false) {
            // removedIds holds "MMM" + slot ids, the same form used when the geofences were added.
            PendingResult<Status> poll = LocationServices.GeofencingApi.removeGeofences(getGoogleApiClient(), removedIds);
            poll.setResultCallback(this.removeCallback);
        }
        else {
            // No geofences to remove, so retry missing adds if any
            this.retryRegistration();
        }
    }
    
    void resetState() {
        this.state = GeofenceAction.NONE;
        this.reloading = false;
    }
    private ResultCallback<Status> addCallback = new RegionMonitorStartCallback(this);

    private ResultCallback<Status> removeCallback = new RegionMonitorStopCallback(this);

    public void disableGeofencing() {
    	MmmPreferences.setEnabled(context, false);
        unregister();

    }

    void unregister() {
        Log.d("MMM_LIBRARY", "Unregistering from FCM");
        for (CampaignListener campaignListener : this.checkins) {
            campaignListener.onUnregistered(MmmPreferences.getPushToken(context));
        }

        // Register an empty token to unregister
        registerToken("", false);
    }

}
