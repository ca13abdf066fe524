/*
 * Registers the device for push through a Firebase token and a signed HTTP check-in. Turns push
 * data into notifications, inbox rows, stored geofence campaigns or silent actions, and keeps the
 * nearest stored zones registered as Play services geofences. initialize must run first, because
 * every database, preference and notification step uses its context. applyContentUpdate rewrites
 * zones, then purgeExpiredCampaigns re-sends the registration and calls reloadGeofences, which
 * puts up to 20 zones into slots in the ri column and sets a GeofenceAction that onConnected and
 * the geofence methods carry out. Geofence entries come back through handleGeofenceEvents, which
 * maps request ids to slots and throttles each campaign.
 */
package com.draderen.library.mmm;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.draderen.library.lottusse.ContentManager;
import com.draderen.library.lottusse.ContentUpdateResult;
import com.draderen.library.lottusse.StructuredContent;
import com.draderen.library.lottusse.UpdateListener;
import com.draderen.library.lottusse.UpdateResult;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MMM main class
 *
 */
public class MmmManager implements UpdateListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private MmmHelper mmmHelper = new MmmHelper();
    /**
     * Created with the manager and registered by initialize for the BOOT_COMPLETED action, so this
     * one instance is the receiver the system holds.
     */
    private BootCompleteBroadcastReceiver bootReceiver = new BootCompleteBroadcastReceiver();
    /**
     * Rebuilt on every reloadGeofences run with "MMM" plus slot ids of zones registered in the
     * previous reload whose ib is empty. removeGeofences sends this list to the geofencing API.
     */
    private ArrayList<String> idsToRemove;
    /**
     * Rebuilt on every reloadGeofences run with at most 20 Geofence objects, nearest zones first.
     * registerGeofences submits the whole list in one request.
     */
    private ArrayList<Geofence> geofencesToAdd;
    /**
     * Kept free of duplicates by addListener. unregister and handleExtras loop over it in
     * insertion order.
     */
    List<CampaignListener> listeners = new ArrayList<CampaignListener>();
    Context context;
    private List<Object> pending = new ArrayList<Object>();
    /**
     * Set when reloadGeofences starts and cleared only by resetState. While it is true, a new
     * reload returns at once and is not queued for later.
     */
    private boolean reloading = false;
    /**
     * The geofence work still owed once the GoogleApiClient is connected. REMOVE_THEN_ADD becomes
     * ADD after the removal step, and every other finished path goes back to NONE.
     */
    public enum GeofenceAction {NONE, ADD, REMOVE, REMOVE_THEN_ADD}
    /**
     * NONE means no geofence operation is waiting. reloadGeofences sets the other values and
     * onConnected dispatches on them.
     */
    private GeofenceAction state = GeofenceAction.NONE;

    /**
     * Cached so repeated geofence requests in this process hand the same broadcast PendingIntent
     * to Play services.
     */
    private PendingIntent pendingIntent;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    boolean updating = false;
    /**
     * Set by setContentManager, even for a null manager. onConnected, start and onLocationChanged
     * check it before they connect, dispatch geofence work or purge campaigns.
     */
    private boolean contentManagerSet = false;
    private boolean started = false;

    /**
     * Time in milliseconds of the last refresh driven by a location change. Starting at 0 lets the
     * first location update through the five-minute throttle.
     */
    private long lastUpdateTime = 0;

    boolean connected2 = false;
    /**
     * Set by onActivityStopped and cleared by onActivityStarted. onAllUpdatesFinished passes it as
     * the forceReload flag, so content updates that finish while stopped reload every known group.
     */
    boolean paused = false;
    /**
     * Set by start and not read in this class.
     */
    boolean resumed = false;

    /**
     * True between start or onActivityStarted and stop. It is sent as the "active" check-in field
     * and, when true, a foreground notifier is posted instead of a system notification unless the
     * preference asks for local notifications in the foreground.
     */
    private boolean active = false;

    /**
     * Source of the structured content for each geofence group. It is null until
     * setContentManager, and while null, updateGeofences skips every group and updateRegions
     * purges directly.
     */
    private ContentManager contentManager;

    /**
     * Created by the first getInstance call and kept in a static field for the rest of the
     * process.
     */
    private static MmmManager instance;
    
    /**
     * Private so callers go through getInstance. The context stays null until initialize stores
     * one.
     */
    private MmmManager() {
    	super();
    }
    
    /**
     * Either location permission is enough. removeGeofences, registerGeofences and onConnected all
     * check it before calling a location API.
     */
    private boolean hasLocationPermission() {
    	int coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    	int fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    	return coarse == PackageManager.PERMISSION_GRANTED || fine == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Country of the JVM default locale. It is an empty string when that locale carries no
     * country.
     */
    public static String getCountryCode() {
    	return Locale.getDefault().getCountry();
    }
    
    /**
     * Language of the JVM default locale, for example "en" for English.
     */
    public static String getLanguageCode() {
    	return Locale.getDefault().getLanguage();
    }
    
    /**
     * Offset of the default time zone at this instant, daylight saving included, turned from
     * milliseconds into whole minutes by truncation. For example, 19800000 ms gives 330 and
     * -12600000 ms gives -210.
     */
    public static int getTimezoneOffsetMinutes() {
		Calendar mCalendar = new GregorianCalendar();
		TimeZone mTimeZone = mCalendar.getTimeZone();
	    int mGMTOffset = mTimeZone.getOffset(new Date().getTime());
	    return (int) (mGMTOffset / 60000.0);
    }

    /**
     * Singleton accessor
     * @return instance
     */
    public static MmmManager getInstance() {
        // Lazy creation on the first call. Later calls return the same object, so every caller
        // shares the listeners, flags and geofence state.
        if (instance == null) {
            instance = new MmmManager();
        }
        return instance;
    }
    
    /**
     * Deletes campaigns whose end time has passed, then groups with no campaign left together with
     * their zones, and then re-sends the registration and reloads Play services geofences. The
     * last two steps run even when the database work fails, because they sit outside the try
     * block.
     */
    void purgeExpiredCampaigns() {
    	
    	MmmDatabaseHelper dbHelper = null;

        // Seconds, truncated, to match the gt column, which addGeofence stores as milliseconds
        // divided by 1000. For example, 1700000123456 ms becomes 1700000123.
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
            // The left join keeps groups that have no campaign row, giving camp_count 0. For each
            // such group, its zones are deleted first and then the group row itself.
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
            
        // Runs after the helper is closed and regardless of how the purge went.
        syncRegistration();
            
        // Reload native geofences
        reloadGeofences();
    }
    
    /**
     * Enabled with a non-empty stored token sends that token as valid. Enabled without a token
     * sends nothing. Disabled sends an empty token marked invalid, and registerToken then leaves
     * the stored token unchanged.
     */
    public void syncRegistration() {
    	// Register the stored token if enabled, otherwise unregister
        String token = MmmPreferences.getToken(context);
        boolean enabled = MmmPreferences.isMmmEnabled(context);
        if (enabled) {
	        if (token != null && token.length() > 0) {
	            registerToken(token, enabled);
	        }
        }
        else {
            registerToken("", false);
        }
    }
    
    /**
     * Same decision as syncRegistration but with the newly issued token. Because valid is true
     * here, registerToken also stores the token for later check-ins. A null or empty token while
     * enabled is ignored.
     */
    public void onTokenUpdated(String fcmToken) {
        Log.d("MMM_LIBRARY", "FCM token updated");


        boolean enabled = MmmPreferences.isMmmEnabled(context);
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
        // Built once with request code 0 and FLAG_UPDATE_CURRENT, targeting
        // GeofenceBroadcastReceiver, and then returned from the cache on every call.
        if (pendingIntent != null)
            return pendingIntent;
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Define the location request
     */
    LocationRequest getLocationRequest() {
        // Built once and cached. Updates need at least 500 metres of movement and use a 300000 ms
        // interval, which is five minutes. The priority value is passed through as given.
        if (locationRequest != null)
            return locationRequest;
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(105);
        locationRequest.setSmallestDisplacement(500);
        locationRequest.setInterval(300000);
        return locationRequest;
    }
    
    void refreshAll() {
    	// A null result with forceReload true makes updateGeofences treat every named group as
    	// UPDATED, so all groups are reloaded from the content manager before the purge.
    	applyContentUpdate(null, true);
    }

    /**
     * Maps screen ids to activity classes for getActivityClass. A missing id gives null, and
     * postNotification then falls back to the default activity.
     */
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
    
    /**
     * Custom tags go in first, then the five built-in keys are written over them. getCustomTag
     * returns a custom value for those keys when one exists, so an override survives. A value may
     * be null, and when checkin copies it into a JSONObject, put with null drops that key.
     */
    public Map<String, String> getDiagnostics() {
    	Map<String, String> diagnostics = new HashMap<String, String>();
    	diagnostics.putAll(customTags);
    	diagnostics.put("app_version", getCustomTag("app_version"));
    	diagnostics.put("build", getCustomTag("build"));
    	diagnostics.put("mmm_version", getCustomTag("mmm_version"));
    	diagnostics.put("os_version", getCustomTag("os_version"));
    	diagnostics.put("loc_enabled", getCustomTag("loc_enabled"));
    	return diagnostics;
    }
    
    /**
     * Built once with the location API and this manager as both connection listeners, so a later
     * connect() ends in onConnected or onConnectionFailed.
     */
    GoogleApiClient getGoogleApiClient() {
        if (googleApiClient != null) {
            return googleApiClient;
        }
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        googleApiClient = builder.build();
        return googleApiClient;
    }

    @Override
    public void onLocationChanged(Location location) {
    	// The coordinates are saved on every update, even one that the throttle below then skips,
    	// so check-ins and zone sorting always use the latest position.
    	MmmPreferences.setLocationLatitude(context, location.getLatitude());
    	MmmPreferences.setLocationLongitude(context, location.getLongitude());
    	
        long currentTime = System.currentTimeMillis();
        // Throttle of 5*60*1000 = 300000 ms. For example, an update 180000 ms after the last
        // refresh returns here, while one 300001 ms later refreshes.
        if (currentTime - lastUpdateTime < 5*60*1000)
            return;

        //make sure at least 5 minutes has passed between campaign refreshes.
        if (contentManagerSet) {
            // purgeExpiredCampaigns already calls syncRegistration and reloadGeofences, so with a
            // content manager both happen through it. Without one, only the registration is
            // re-sent.
            purgeExpiredCampaigns();
        } else {
        	syncRegistration();
        }
        // Updated only after a refresh has actually run, so skipped updates do not push the next
        // refresh further away.
        lastUpdateTime = currentTime;


        // Listeners are told about the location on the main thread through its Looper, whatever
        // thread delivered the update.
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
    	// From here on, a second call returns early until resetState clears the flag. Any path
    	// that ends a geofence operation must reach resetState, or later reloads are skipped.
    	this.reloading = true;
    	
        // A new list on each run, so removals queued by an earlier reload are not carried over.
        idsToRemove = new ArrayList<String>();

        // Collect registered geofences that need removal and reset their registration index
        MmmDatabaseHelper dbHelper = null;

        try {
            dbHelper = new MmmDatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // ri above 0 marks a zone that took slot ri in the last reload. The id rebuilt from
            // that slot therefore equals the request id its Geofence was registered with.
            Cursor cur = db.query("geofencezones",
                    new String[] {"ri", "ib"},
                    "ri > 0", null, null, null, null);
            while (cur.moveToNext()) {
                String insideBoundary = cur.getString(1);
                // Inside boundary empty == removal of geofence needed
                if (insideBoundary == null || insideBoundary.length() == 0) {
                    int slot = cur.getInt(0);
                    idsToRemove.add("MMM" + String.valueOf(slot));
                }
            }
            closeCursor(cur);

            // Reset
            ContentValues values = new ContentValues();
            // Every zone's ri goes back to 0 before new slots are handed out. A zone that falls
            // out of the nearest 20 then matches no request id in triggerGeofence or
            // saveLocationIfMoved.
            values.put("ri", 0);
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
        this.geofencesToAdd = new ArrayList<Geofence>();

        // Same number as the LIMIT in the query, so the check inside the loop passes for every
        // row. If either number changes, the smaller one wins.
        int geofenceLimit = 20;
        MmmDatabaseHelper dbHelper2 = null;
        SQLiteDatabase db2 = null;
        try {
            dbHelper2 = new MmmDatabaseHelper(context);
            db2 = dbHelper2.getWritableDatabase();

            // Start transaction
            db2.beginTransaction();

            // Cached location, used to sort zones by distance
            int lat = toMicroDegrees(MmmPreferences.getLocationLatitude(context));
            // Both coordinates are compared in micro-degrees, the unit of the lat and lng columns.
            // For example, 48.8566 becomes 48856600.
            int lng = toMicroDegrees(MmmPreferences.getLocationLongitude(context));

            // Do a database query with locations sorted by distance from user
            Cursor cursor = db2.rawQuery("SELECT DISTINCT f.`g_id` as g_id, f.`lat` as lat, f.`lng` as lng, f.`rad` as rad, f.`n` as n, f.`ib` as ib FROM geofencezones as f, geofencecampaigns as c WHERE c.`gg_id` = f.`gg_id` " +
                            "ORDER BY (ABS(lat - ?) + ABS(lng - ?))" +
                            " LIMIT 20",
                    new String[]{String.valueOf(lat), String.valueOf(lng)});

            // The query keeps zones whose group has at least one campaign, once each, because
            // DISTINCT covers the primary key g_id. It orders them by the sum of absolute latitude
            // and longitude differences, which ranks closeness without computing metres. i is the
            // slot, so the nearest zone gets ri 1 and request id MMM1.
            int i = 1;
            while (cursor.moveToNext()) {
                int zoneId = cursor.getInt(cursor.getColumnIndex("g_id"));
                double nlat = fromMicroDegrees(cursor.getInt(cursor.getColumnIndex("lat")));
                double nlng = fromMicroDegrees(cursor.getInt(cursor.getColumnIndex("lng")));
                // The integer radius column becomes a float in metres, the unit setCircularRegion
                // expects.
                float rad = cursor.getInt(cursor.getColumnIndex("rad"));
                cursor.getString(cursor.getColumnIndex("ib"));

                if (i <= geofenceLimit) {
                    ContentValues values = new ContentValues();
                    values.put("ri", i);

                    // Written inside the transaction, so if an exception skips
                    // setTransactionSuccessful, every new slot number is rolled back together.
                    db2.update("geofencezones", values, "g_id = ?", new String[]{String.valueOf(zoneId)});

                    // Format a geofence
                    Geofence.Builder builder = new Geofence.Builder();
                    // The request id is only "MMM" plus the slot. saveLocationIfMoved and
                    // triggerGeofence strip the prefix to get the number back and look the zone up
                    // by ri.
                    builder.setRequestId("MMM" + String.valueOf(i));
                    // Only entering a zone is reported, so handleGeofenceEvents never sees exits
                    // or dwelling.
                    builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);
                    builder.setCircularRegion(nlat, nlng, rad);
                    // The geofences never expire on their own. They stay registered until a later
                    // reload queues their ids for removal.
                    builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
                    Geofence geofence = builder.build();

                    // Add request
                    this.geofencesToAdd.add(geofence);
                }

                // Counts every row, even rows beyond the limit, so slot numbers match the row's
                // position in the sorted result.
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
            // but geofences already added to geofencesToAdd are still submitted below.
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
        boolean nothingToRemove = idsToRemove.isEmpty();
        // Four outcomes follow. With nothing to do, the state resets at once. Removals alone give
        // REMOVE, removals plus additions give REMOVE_THEN_ADD, and additions alone give ADD. With
        // a disconnected client, connect() is called and onConnected runs the step; otherwise the
        // step runs here.
        boolean nothingToAdd = geofencesToAdd.isEmpty();
        if (nothingToRemove == true && nothingToAdd == true) {
            resetState();
        }
        else if (nothingToRemove == false) {
            if (nothingToAdd == true)
                this.state = GeofenceAction.REMOVE;
            else {
                this.state = GeofenceAction.REMOVE_THEN_ADD;
            }

            // onConnected acts on state only when contentManagerSet is true, so without a content
            // manager a connect started here performs no removal.
            if (!getGoogleApiClient().isConnected())
                getGoogleApiClient().connect();
            else removeGeofences();
        }
        else {
            this.state = GeofenceAction.ADD;

            if (!getGoogleApiClient().isConnected())
                getGoogleApiClient().connect();
            else registerGeofences();
        }
    }

    /**
     * Deletes rows in duplicates older than 86400 seconds. For example, at 1700000000 the cutoff
     * is 1699913600. handlePushMessage calls this before its lookup, so only the last day's hashes
     * can mark a push as a duplicate.
     */
    void purgeOldDuplicates() {

        // Do database maintenance by removing old duplicate
        MmmDatabaseHelper dbHelper = null;
        try {
            dbHelper = new MmmDatabaseHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The cutoff is a whole number of seconds placed directly into the WHERE clause,
            // matching the seconds stored by recordDuplicatePush.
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

    /**
     * The flag is stored before the token request, so when the token arrives the enabled checks in
     * the token paths see it set.
     */
    public void enablePush() {
    	MmmPreferences.setMmmEnabled(context, true);
        MmmPreferences.onEnabled(context);
        fetchFcmToken();
    }

    void fetchFcmToken() {
        // Asynchronous. The Firebase instance-id task completes later and FirebaseTokenCallback
        // receives it with this manager.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new FirebaseTokenCallback(this));
    }

    /**
     * Remove registered geofences
     */
    void removeGeofences() {
        // Without location permission nothing is removed, and the reload ends here.
        if (!hasLocationPermission()) {
            resetState();
            return;
        }

        // Make sure we have geofences registered
        if (this.idsToRemove.isEmpty() == false) {
            // idsToRemove holds "MMM" + slot ids, the same form used when the geofences were added.
            PendingResult<Status> poll = LocationServices.GeofencingApi.removeGeofences(getGoogleApiClient(), idsToRemove);
            // The outcome is delivered to removeCallback, a RegionMonitorStopCallback built with
            // this manager. state keeps the value reloadGeofences gave it meanwhile.
            poll.setResultCallback(this.removeCallback);
        }
        else {
            // No geofences to remove, so retry missing adds if any
            this.continueGeofenceOperation();
        }
    }
    
    /**
     * The only place reloading is cleared, which makes it the point every finished or abandoned
     * geofence operation has to reach.
     */
    void resetState() {
        this.state = GeofenceAction.NONE;
        this.reloading = false;
    }
    /**
     * Created with the manager and attached by registerGeofences to every add request.
     */
    private ResultCallback<Status> addCallback = new RegionMonitorStartCallback(this);

    /**
     * Created with the manager and attached by removeGeofences to every remove request.
     */
    private ResultCallback<Status> removeCallback = new RegionMonitorStopCallback(this);

    /**
     * The disabled flag is stored before unregister, so a later syncRegistration also sends the
     * empty token.
     */
    public void disablePush() {
    	MmmPreferences.setMmmEnabled(context, false);
        unregister();

    }

    /**
     * Listeners get the stored token before the empty one is sent. Because valid is false,
     * registerToken does not overwrite that stored token.
     */
    void unregister() {
        Log.d("MMM_LIBRARY", "Unregistering from FCM");
        for (CampaignListener campaignListener : this.listeners) {
            campaignListener.onCampaignRemoved(MmmPreferences.getToken(context));
        }

        // Register an empty token to unregister
        registerToken("", false);
    }


    /**
     * When true, syncInboxAndGeofences and both check-in requests use the staging hosts instead of
     * the production ones.
     */
    private boolean useStaging = false;
    private ArrayList<String> geofenceRequestIds;
    boolean geofencesAdded = false;
    boolean geofencesRemoved = false;
    /**
     * Registered by initialize for PROVIDERS_CHANGED broadcasts on the context given there.
     */
    private LocationProviderBroadcastReceiver locationProviderReceiver = new LocationProviderBroadcastReceiver();
    /**
     * Set by updateRegions from its silence argument when a content sync starts. updateGeofences
     * clears it when it ends, even after a failure.
     */
    private boolean geofenceUpdating = false;
	boolean refreshing = false;

    /**
     * 604800000 ms, computed with long operands. An identical check-in payload is sent again only
     * after this much time.
     */
    private static final long WEEK_IN_MILLISECONDS = 1000L * 60L * 60L * 24L * 7L;

    /**
     * A cached pool starts threads as needed and reuses idle ones, so tasks handed to execute can
     * run at the same time as each other.
     */
    static class BackgroundExecutor {
        private static Executor executor = Executors.newCachedThreadPool();

        public static void execute(Runnable runnable) {
            executor.execute(runnable);
        }
    }

	/**
	 * Each caller creates its own helper and closes it after use. onCreate builds the version 7
	 * schema for a new file, and onUpgrade brings older files up to it.
	 */
	static class MmmDatabaseHelper extends SQLiteOpenHelper
    {

        /**
         * Kept for onUpgrade, which reads the inbox validity offset from preferences.
         */
        private Context context;

        public MmmDatabaseHelper(Context context)
        {
           // File mmmdb.sqlite at version 7. Raising the number makes SQLiteOpenHelper call
           // onUpgrade with the stored version. A new step then belongs after case 6, and the same
           // columns belong in onCreate.
           super(context, "mmmdb.sqlite", null, 7);

            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // pushHash holds the 40-character hex string that sha1Hex produces from 20 SHA-1
            // bytes. As primary key it allows one row per hash.
            final String CREATE_DUPLICATES_TABLE =
                    "CREATE TABLE IF NOT EXISTS duplicates (pushHash VARCHAR(40) PRIMARY KEY," +
                    "pushTime INTEGER);";
            db.execSQL(CREATE_DUPLICATES_TABLE);

            // Groups are looked up by the gg name, and gg_id ties campaigns and zones to a group.
            final String CREATE_TABLE_GEOFENCE_GROUPS =
                    "CREATE TABLE geofencegroups (\n" +
                            "gg_id INTEGER  PRIMARY KEY AUTOINCREMENT DEFAULT NULL,\n" +
                            "gg TEXT DEFAULT NULL);";
            db.execSQL(CREATE_TABLE_GEOFENCE_GROUPS);

            // c_id is the primary key, so the CONFLICT_REPLACE inserts in addGeofence overwrite an
            // earlier row for the same campaign.
            final String CREATE_TABLE_GEOFENCE_CAMPAIGNS =
                    "CREATE TABLE geofencecampaigns (\n" +
                            " c_id INTEGER  PRIMARY KEY,\n" +
                            " ct TEXT default null,\n" +
                            " si INTEGER default 0,\n" +
                            " sd TEXT default null,\n" +
                            " sm TEXT default null,\n" +
                            " gv INTEGER default NULL,\n" +
                            " gg_id INTEGER,\n" +
                            " gf INTEGER default 0,\n" +
                            " gt INTEGER default 0,\n" +
                            " go INTEGER default 0,\n" +
                            " gr INTEGER default 0,\n" +
                            " gs INTEGER default 0,\n" +
                            " mt INTEGER default 0,\n" +
                            " bh INTEGER default 0,\n" +
                            " rd INTEGER default 0,\n" +
                            " iu TEXT default null,\n" +
                            " sbp INTEGER default 0,\n" +
                            " foreign key (gg_id) references geofencegroups(gg_id));";
            db.execSQL(CREATE_TABLE_GEOFENCE_CAMPAIGNS);

            // ri defaults to 0, meaning no slot. UNIQUE over lat, lng, rad and gg_id makes a
            // repeated zone in the same group replace the earlier row on a CONFLICT_REPLACE
            // insert.
            final String CREATE_TABLE_GEOFENCE_ZONES =
                    "CREATE TABLE geofencezones (\n" +
                            " g_id INTEGER  PRIMARY KEY AUTOINCREMENT,\n" +
                            " lat INTEGER,\n" +
                            " lng INTEGER,\n" +
                            " rad INTEGER,\n" +
                            " gg_id INTEGER,\n" +
                            " ri INTEGER DEFAULT 0,\n" +
                            " ib TEXT default null,\n" +
                            " n TEXT default null,\n" +
                            " bh TEXT default null,\n" +
                            " foreign key (gg_id) references geofencegroups(gg_id),\n" +
                            " UNIQUE (lat,\n" +
                            " lng,\n" +
                            " rad,\n" +
                            " gg_id));";
            db.execSQL(CREATE_TABLE_GEOFENCE_ZONES);

            // syncInboxAndGeofences fills this table on the first inbox request and
            // insertCampaignRecord fills it for silent campaigns, keyed by c_id.
            final String CREATE_TABLE_CAMPAIGN_IB =
                    "CREATE TABLE campaignsinbox (\n" +
                            " c_id INTEGER  PRIMARY KEY,\n" +
                            " ct TEXT default null,\n" +
                            " si INTEGER default 0,\n" +
                            " sd TEXT default null,\n" +
                            " sm TEXT default null,\n" +
                            " rd INTEGER default 0,\n" +
                            " vd INTEGER default 0,\n" +
                            " iu TEXT default null,\n" +
                            " sbp INTEGER default 0);";
            db.execSQL(CREATE_TABLE_CAMPAIGN_IB);


            // Same columns as campaignsinbox. postNotification records each shown push here, and
            // later inbox syncs write here too.
            final String CREATE_TABLE_PUSH_CAMPAIGN_IB =
                    "CREATE TABLE pushcampaignsinbox (\n" +
                            " c_id INTEGER  PRIMARY KEY,\n" +
                            " ct TEXT default null,\n" +
                            " si INTEGER default 0,\n" +
                            " sd TEXT default null,\n" +
                            " sm TEXT default null,\n" +
                            " rd INTEGER default 0,\n" +
                            " vd INTEGER default 0,\n" +
                            " iu TEXT default null,\n" +
                            " sbp INTEGER default 0);";
            db.execSQL(CREATE_TABLE_PUSH_CAMPAIGN_IB);

            // Keyed by p_id. The upgrade path builds it with fewer columns and adds dt and lt in
            // case 3 and ct in case 6, so both paths end with the same columns.
            final String CREATE_TABLE_PULL_CAMPAIGN_IB =
                    "CREATE TABLE pullcampaignsinbox (\n" +
                            " p_id INTEGER PRIMARY KEY,\n" +
                            " ct TEXT default null,\n" +
                            " ts INTEGER default 0,\n" +
                            " sd INTEGER default 0,\n" +
                            " vd INTEGER default 0,\n" +
                            " iu TEXT default null,\n" +
                            " tit TEXT default null,\n" +
                            " txt TEXT default null,\n" +
                            " si INTEGER default 0,\n" +
                            " yv TEXT default null,\n" +
                            " cn TEXT default null,\n" +
                            " se TEXT default null,\n" +
                            " tsd TEXT default null,\n" +
                            " thd TEXT default null,\n" +
                            " msd TEXT default null,\n" +
                            " mhd TEXT default null,\n" +
                            " psd TEXT default null,\n" +
                            " phd TEXT default null,\n" +
                            " co TEXT default null, dt TEXT default null, lt TEXT default null" +
                            ");";
            db.execSQL(CREATE_TABLE_PULL_CAMPAIGN_IB);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // No case ends with break, so execution falls through. An upgrade from version 1 runs
            // every step down to case 6, and one from version 5 runs cases 5 and 6 only.
            switch(oldVersion)
            {
                case 1:
                    final String ADD_MNUM_IB = "ALTER TABLE geofencezones ADD COLUMN ib TEXT DEFAULT NULL;";
                    db.execSQL(ADD_MNUM_IB);
                    final String ADD_MNUM_N = "ALTER TABLE geofencezones ADD COLUMN n TEXT DEFAULT NULL;";
                    db.execSQL(ADD_MNUM_N);

                case 2:
                    //Add vd attribute to campaignsinbox
                    final String ADD_VD = "ALTER TABLE campaignsinbox ADD COLUMN vd INTEGER DEFAULT 0;";
                    db.execSQL(ADD_VD);

                    //Update values
                    String UPDATE_CAMPAIGNS = "UPDATE campaignsinbox SET vd = (rd + " + MmmPreferences.getInboxPushValidityTimeOffset(context) + ");";
                    Cursor c = db.rawQuery(UPDATE_CAMPAIGNS, null);
                    // rawQuery only prepares the statement. Moving the cursor makes it run, which
                    // is what applies the UPDATE setting vd to rd plus the offset.
                    c.moveToFirst();
                    c.close();


                    //geofence rd
                    final String ADD_GEOFENCE_RD = "ALTER TABLE geofencecampaigns ADD COLUMN rd INTEGER DEFAULT 0;";
                    db.execSQL(ADD_GEOFENCE_RD);


                    // IF NOT EXISTS leaves an existing table alone. A new one starts without ct,
                    // iu and sbp, which cases 4 and 6 add, so it matches onCreate in the end.
                    final String CREATE_TABLE_PUSH_CAMPAIGN_IB =
                            "CREATE TABLE IF NOT EXISTS pushcampaignsinbox (\n" +
                                    " c_id INTEGER  PRIMARY KEY,\n" +
                                    " si INTEGER default 0,\n" +
                                    " sd TEXT default null,\n" +
                                    " sm TEXT default null,\n" +
                                    " rd INTEGER default 0,\n" +
                                    " vd INTEGER default 0);";
                    db.execSQL(CREATE_TABLE_PUSH_CAMPAIGN_IB);

                    final String CREATE_TABLE_PULL_CAMPAIGN_IB =
                            "CREATE TABLE IF NOT EXISTS pullcampaignsinbox (\n" +
                                    " p_id INTEGER PRIMARY KEY,\n" +
                                    " ts INTEGER default 0,\n" +
                                    " sd INTEGER default 0,\n" +
                                    " vd INTEGER default 0,\n" +
                                    " iu TEXT default null,\n" +
                                    " tit TEXT default null,\n" +
                                    " txt TEXT default null,\n" +
                                    " si INTEGER default 0,\n" +
                                    " yv TEXT default null,\n" +
                                    " cn TEXT default null,\n" +
                                    " se TEXT default null,\n" +
                                    " tsd TEXT default null,\n" +
                                    " thd TEXT default null,\n" +
                                    " msd TEXT default null,\n" +
                                    " mhd TEXT default null,\n" +
                                    " psd TEXT default null,\n" +
                                    " phd TEXT default null,\n" +
                                    " co TEXT default null" +
                                    ");";
                    db.execSQL(CREATE_TABLE_PULL_CAMPAIGN_IB);

                // Two columns share the name bh with different types. geofencezones keeps a
                // schedule JSON string and geofencecampaigns a 0 or 1 flag, and triggerGeofence
                // reads them as bhs and bhb.
                case 3:
                    final String ADD_BH_MNUM = "ALTER TABLE geofencezones ADD COLUMN bh TEXT DEFAULT NULL;";
                    db.execSQL(ADD_BH_MNUM);

                    final String ADD_BH = "ALTER TABLE geofencecampaigns ADD COLUMN bh INTEGER DEFAULT 0;";
                    db.execSQL(ADD_BH);

                    final String ADD_DATE_PARAMETERS = "ALTER TABLE pullcampaignsinbox ADD COLUMN dt TEXT DEFAULT NULL;";
                    db.execSQL(ADD_DATE_PARAMETERS);
                    final String ADD_LOCATION_PARAMETERS = "ALTER TABLE pullcampaignsinbox ADD COLUMN lt TEXT DEFAULT NULL;";
                    db.execSQL(ADD_LOCATION_PARAMETERS);
                case 4:
                    //Add iu and sbp attributes
                    final String ADD_IU_GEOFENCES = "ALTER TABLE geofencecampaigns ADD COLUMN iu TEXT DEFAULT NULL;";
                    db.execSQL(ADD_IU_GEOFENCES);

                    final String ADD_SBP_GEOFENCES = "ALTER TABLE geofencecampaigns ADD COLUMN sbp INTEGER DEFAULT 0;";
                    db.execSQL(ADD_SBP_GEOFENCES);

                    final String ADD_IU_SBP_CAMPAIGNSIB = "ALTER TABLE campaignsinbox ADD COLUMN iu TEXT DEFAULT NULL;";
                    db.execSQL(ADD_IU_SBP_CAMPAIGNSIB);

                    final String ADD_SBP_CAMPAIGNSIB = "ALTER TABLE campaignsinbox ADD COLUMN sbp INTEGER DEFAULT 0;";
                    db.execSQL(ADD_SBP_CAMPAIGNSIB);

                    final String ADD_IU_SBP_PUSHCAMPAIGNSIB = "ALTER TABLE pushcampaignsinbox ADD COLUMN iu TEXT DEFAULT NULL;";
                    db.execSQL(ADD_IU_SBP_PUSHCAMPAIGNSIB);

                    final String ADD_SBP_PUSHCAMPAIGNSIB = "ALTER TABLE pushcampaignsinbox ADD COLUMN sbp INTEGER DEFAULT 0;";
                    db.execSQL(ADD_SBP_PUSHCAMPAIGNSIB);

                // gr, gs and mt drive the repeat and silence throttling in triggerGeofence.
                case 5:
                    final String ADD_GEOFENCE_REPEAT = "ALTER TABLE geofencecampaigns ADD COLUMN gr INTEGER DEFAULT 0;";
                    db.execSQL(ADD_GEOFENCE_REPEAT);

                    final String ADD_GEOFENCE_SUSPEND = "ALTER TABLE geofencecampaigns ADD COLUMN gs INTEGER DEFAULT 0;";
                    db.execSQL(ADD_GEOFENCE_SUSPEND);

                    final String ADD_GEOFENCE_MESSAGE_TIME = "ALTER TABLE geofencecampaigns ADD COLUMN mt INTEGER DEFAULT 0;";
                    db.execSQL(ADD_GEOFENCE_MESSAGE_TIME);
                // The last step. Any later version's changes must follow it, or databases upgraded
                // from older versions miss them.
                case 6:

                    final String ADD_CT_TO_GEOFENCE = "ALTER TABLE geofencecampaigns ADD COLUMN ct TEXT DEFAULT NULL;";
                    db.execSQL(ADD_CT_TO_GEOFENCE);

                    final String ADD_CT_TO_PULL = "ALTER TABLE pullcampaignsinbox ADD COLUMN ct TEXT DEFAULT NULL;";
                    db.execSQL(ADD_CT_TO_PULL);

                    final String ADD_CT_TO_CAMPAIGN_IB = "ALTER TABLE campaignsinbox ADD COLUMN ct TEXT DEFAULT NULL;";
                    db.execSQL(ADD_CT_TO_CAMPAIGN_IB);

                    final String ADD_CT_TO_PUSH_CAMPAIGN_IB = "ALTER TABLE pushcampaignsinbox ADD COLUMN ct TEXT DEFAULT NULL;";
                    db.execSQL(ADD_CT_TO_PUSH_CAMPAIGN_IB);
            }
        }

    }

    /**
     * Returns 0 on success, -3 for a non-200 reply, -4 when processing the reply fails, -5 on
     * timeout, -6 for an unknown host or socket error and -7 for anything else. An Error is
     * rethrown after cleanup. Inbox rows are stored, then every geofence campaign is deleted and
     * re-added from the reply.
     */
    int syncInboxAndGeofences() {
        InputStream is = null;
        ByteArrayOutputStream os = null;
        HttpURLConnection conn = null;

        try {
            String endpoint = useStaging ? "https://staging.push-backend.example/v1/endpoints/inboxandgeofences"
                    : "https://api.push-backend.example/v1/endpoints/inboxandgeofences";
            String url = endpoint + "?mid=" + MmmPreferences.getDeviceId(context);
            // The last inbox update time goes from milliseconds to whole seconds. For example,
            // 1700000000999 is sent as 1700000000.
            url += "&last_inbox_timestamp=" + (long)(CampaignInboxStore.computeLastUpdateTime()/1000d);
            // Always 0 here. The local geofencecampaigns table is cleared below and refilled from
            // the reply on every call.
            url += "&last_geofences_timestamp=" + 0;

            URL call = new URL(url);
            conn = (HttpURLConnection) call.openConnection();
            conn.setInstanceFollowRedirects(true);
            // Only the connect timeout is set, at 30000 ms.
            conn.setConnectTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);

            conn.setRequestMethod("GET");

            conn.setRequestProperty("Connection", "Keep-Alive");

            conn.connect();
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                os = new ByteArrayOutputStream();
                copyStream(is, os);
                String response = new String(os.toByteArray());

                // Any failure while processing the response is reported as -4
                try {
                    JSONObject json = new JSONObject(response);


                    JSONArray inboxArray = json.optJSONArray("inbox");
                    // A reply without an inbox array makes optJSONArray return null. The length
                    // call then throws and the whole call returns -4.
                    final int inboxArrayLength = inboxArray.length();
                    List<InboxMessage> messages = new ArrayList<>();
                    for (int i = 0; i < inboxArrayLength; i++) {
                        JSONObject message = inboxArray.getJSONObject(i);
                        InboxMessage inboxMessage = new InboxMessage();
                        // Numbers may arrive as strings. id and screen_id go through getString and
                        // parseInt, so a non-numeric value throws and the call returns -4.
                        if(message.has("id"))
                            inboxMessage.campaignId = Integer.parseInt(message.getString("id"));
                        if(message.has("campaign_title"))
                            inboxMessage.campaignTitle = message.getString("campaign_title");

                        if(message.has("title"))
                            inboxMessage.title = message.getString("title");
                        if(message.has("text_content"))
                            inboxMessage.textContent = message.getString("text_content");
                        if(message.has("image_url"))
                            inboxMessage.imageUrl = message.getString("image_url");
                        if(message.has("show_big_pic"))
                            inboxMessage.showBigPic = message.getInt("show_big_pic") == 1;
                        if(message.has("coupon"))
                            inboxMessage.coupon = message.getString("coupon");
                        if(message.has("screen_id"))
                            inboxMessage.screenId = Integer.parseInt(message.getString("screen_id"));
                        if(message.has("screen_data"))
                            inboxMessage.screenData = message.getString("screen_data");
                        if(message.has("timestamp")) {
                            // Seconds with an optional fraction become milliseconds. For example,
                            // "1700000000.5" becomes 1700000000500.
                            double timestampInDouble = Double.parseDouble(message.getString("timestamp"));
                            inboxMessage.receivedTimestamp = (long) (timestampInDouble * 1000d);
                        }
                        if(message.has("start_date")) {
                            double timestampInDouble = Double.parseDouble(message.getString("start_date"));
                            inboxMessage.startTimestamp = (long) (timestampInDouble * 1000d);
                        }
                        if(message.has("validity_date")) {
                            double timestampInDouble = Double.parseDouble(message.getString("validity_date"));
                            inboxMessage.validityTimestamp = (long) (timestampInDouble * 1000d);
                        }
                        messages.add(inboxMessage);
                    }

                    // The sort happens before insertion. Because c_id is the primary key and
                    // conflicts replace, when two messages share an id, the one inserted later in
                    // this order is kept.
                    Collections.sort(messages, new MessageTimeComparator(this));

                    // The first inbox request fills campaignsinbox and later ones fill
                    // pushcampaignsinbox.
                    boolean useCampaignTable = MmmPreferences.isFirstInboxRequest(context);

                    SQLiteDatabase db = null;
                    MmmDatabaseHelper dbHelper = null;
                    try {
                        dbHelper = new MmmDatabaseHelper(context);
                        db = dbHelper.getWritableDatabase();
                        db.beginTransaction();
                        for (InboxMessage inboxMessage : messages) {
                            ContentValues values = new ContentValues();

                            values.put("c_id", inboxMessage.campaignId);
                            values.put("ct", inboxMessage.campaignTitle == null ? "" : inboxMessage.campaignTitle);
                            values.put("sm", inboxMessage.textContent == null ? "" : inboxMessage.textContent);
                            values.put("si", inboxMessage.screenId);
                            values.put("sd", inboxMessage.screenData == null ? "" : inboxMessage.screenData);
                            values.put("iu", inboxMessage.imageUrl == null ? "" : inboxMessage.imageUrl);
                            values.put("sbp", inboxMessage.showBigPic ? 1 : 0);
                            // Stored back in whole seconds. For example, 1700000000500 ms becomes
                            // 1700000000.
                            values.put("rd", (long) (inboxMessage.receivedTimestamp / 1000d));
                            values.put("vd", (long) (inboxMessage.validityTimestamp / 1000d));

                            long id = db.insertWithOnConflict(useCampaignTable ? "campaignsinbox" : "pushcampaignsinbox", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            // insertWithOnConflict returns -1 on failure. The row is only logged
                            // and the loop continues inside the same transaction.
                            if (id <= 0) {
                                Log.e("MMM_LIBRARY", "Error inserting campaign");
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception mee) {
                        // Database failures here are logged and do not change the return code.
                        Log.e("MMM_LIBRARY", "MMMDatabaseHelper", mee);
                    } finally {
                        if (db != null) {
                            try {
                                db.endTransaction();
                            } catch (Exception e) {}
                        }
                        if (dbHelper != null) {
                            try {
                                dbHelper.close();
                            } catch (Exception e) {}
                        }
                    }

                    // Runs after the insert block whether it succeeded or not, so the next sync
                    // writes to pushcampaignsinbox.
                    MmmPreferences.setFirstInboxRequest(context, false);

                    CampaignInboxStore.setLastUpdatedTimestamp(CampaignInboxStore.computeLastUpdateTime());

                    dbHelper = null;
                    db = null;
                    try {

                        dbHelper = new MmmDatabaseHelper(context);
                        db = dbHelper.getWritableDatabase();

                        db.beginTransaction();
                        // Every geofence campaign is removed in its own transaction before the
                        // reply is replayed. Groups and zones stay, and purgeExpiredCampaigns
                        // later deletes groups left without a campaign.
                        db.delete("geofencecampaigns", null, null);
                        db.setTransactionSuccessful();
                    } catch (Exception mee) {
                        Log.e("MMM_LIBRARY", "MMMDatabaseHelper", mee);
                    } finally {
                        if (db != null) {
                            try {
                                db.endTransaction();
                            } catch (Exception e) {}
                        }
                        if (dbHelper != null) {
                            try {
                                dbHelper.close();
                            } catch (Exception e) {}
                        }
                    }

                    // Every field below has a default of 0, an empty string or false and is parsed
                    // in its own try. A bad field keeps only that field at its default.
                    JSONArray geofenceArray = json.optJSONArray("geofences");
                    final int geofenceJsonArrayLength = geofenceArray.length();
                    for (int i = 0; i < geofenceJsonArrayLength; i++) {
                        JSONObject geofence = geofenceArray.getJSONObject(i);

                        String short_message = geofence.has("sm") ? geofence.getString("sm") : "";
                        String content_type = geofence.has("ct") ? geofence.getString("ct") : "";
                        int screen_id = 0;
                        try {screen_id = Integer.parseInt(geofence.getString("si"));} catch (Exception e) {}
                        String screen_data = geofence.has("sd") ? geofence.getString("sd") : "";
                        String thumb_url = geofence.has("thumb") ? geofence.getString("thumb") : "";
                        boolean show_big_pic = false;
                        try {show_big_pic = geofence.getInt("sbp") == 1;} catch (Exception e) {}
                        int campaign_id = 0;
                        try {campaign_id = Integer.parseInt(geofence.getString("ci"));} catch (Exception e) {}
                        int geofence_campaign_version = 0;
                        try {geofence_campaign_version = Integer.parseInt(geofence.getString("gv"));} catch (Exception e) {}
                        // A positive gv marks a geofence campaign, the same rule handlePushMessage
                        // applies.
                        boolean is_geofence_campaign = geofence_campaign_version > 0;
                        long timestamp = 0l;
                        // Whole seconds become milliseconds. addGeofence divides timestamp, gf and
                        // gt by 1000 again, so "1700000000" is stored as 1700000000.
                        try { timestamp = 1000l * Long.parseLong(geofence.getString("ts"));} catch (Exception e) {}
                        long geofence_date_from = 0l;
                        try { geofence_date_from = 1000l * Long.parseLong(geofence.getString("gf"));} catch (Exception e) {}
                        long geofence_date_to = 0l;
                        try { geofence_date_to = 1000l * Long.parseLong(geofence.getString("gt"));} catch (Exception e) {}
                        int geofence_retrigger_interval = 0;
                        try {geofence_retrigger_interval = Integer.parseInt(geofence.getString("gr"));} catch (Exception e) {}
                        int geofence_silence_time = 0;
                        try {geofence_silence_time = Integer.parseInt(geofence.getString("gs"));} catch (Exception e) {}
                        int geofence_max_triggers = 0;
                        try {geofence_max_triggers = Integer.parseInt(geofence.getString("mt"));} catch (Exception e) {}
                        boolean geofence_business_hours_only = false;
                        try {
                            geofence_business_hours_only = Integer.parseInt(geofence.getString("bh")) == 1;
                        } catch (Exception e) {}
                        String geofence_group_name = geofence.has("gg") ? geofence.getString("gg") : "";
                        double geofence_latitude = 0;
                        try {
                            geofence_latitude = Double.parseDouble(geofence.getString("glat"));
                        } catch (Exception e) {}
                        double geofence_longitude = 0;
                        try {
                            geofence_longitude = Double.parseDouble(geofence.getString("glng"));
                        } catch (Exception e) {}
                        int geofence_radius = 0;

                        try {
                            geofence_radius = Integer.parseInt(geofence.getString("grad"));
                        } catch (Exception e) {}
                        String geofence_custom_tag = geofence.has("ib") ? geofence.getString("ib") : "";

                        // notifyListeners false posts no GeofenceEventTask. This overload also
                        // skips the updateRegions call the shorter overload makes for each
                        // campaign.
                        addGeofence(false, timestamp, short_message, screen_id, screen_data, thumb_url, show_big_pic, campaign_id, content_type, is_geofence_campaign, geofence_campaign_version, geofence_date_from, geofence_date_to, geofence_retrigger_interval, geofence_silence_time, geofence_max_triggers, geofence_business_hours_only, geofence_group_name, geofence_latitude, geofence_longitude, geofence_radius, geofence_custom_tag);
                    }
                    GeofenceCampaignStore.setLastUpdatedGeofenceTimestamp(GeofenceCampaignStore.computeLastGeofenceUpdateTime());
                } catch (Exception e) {
                    closeQuietly(is);
                    closeQuietly(os);
                    disconnectQuietly(conn);
                    // Streams and connection are closed before returning, because this path skips
                    // the cleanup below.
                    return -4;
                }

                closeQuietly(is);
                closeQuietly(os);
                disconnectQuietly(conn);

                return 0;

            } else {
                closeQuietly(is);
                closeQuietly(os);
                disconnectQuietly(conn);
                // A non-200 reply opens no input stream, so only the connection needs closing.
                return -3;
            }

        } catch (SocketTimeoutException e) {
            closeQuietly(is);
            closeQuietly(os);
            disconnectQuietly(conn);
            return -5;
        } catch (UnknownHostException e) {
            closeQuietly(is);
            closeQuietly(os);
            disconnectQuietly(conn);
            // An unknown host and a socket error share code -6.
            return -6;
        } catch (SocketException e) {
            closeQuietly(is);
            closeQuietly(os);
            disconnectQuietly(conn);
            return -6;
        } catch (Exception e) {
            Log.e("MMM_LIBRARY", "updatePullMessages", e);
            closeQuietly(is);
            closeQuietly(os);
            disconnectQuietly(conn);
            // Only this catch-all branch logs the exception.
            return -7;
        } catch (Error e) {
            closeQuietly(is);
            closeQuietly(os);
            disconnectQuietly(conn);
            // Errors are not turned into codes. Cleanup runs and the Error is thrown on.
            throw e;
        }
    }

    public void applyEnabledSetting() {
        // Enabled re-runs enablePush, which requests the Firebase token again. Disabled re-runs
        // disablePush, which sends the empty token.
        if (MmmPreferences.isMmmEnabled(context)) {
            enablePush();
        } else {
            disablePush();
        }
    }

    // Lower-case hex SHA-1 of the string's bytes, or null on failure
    static String sha1Hex(String text)
    {
      String str = null;
      if (text != null)
      {
        byte[] digest = null;

        // getBytes uses the platform default charset, UTF-8 on Android.
        byte[] bytes = text.getBytes();
        try
        {
          MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
          messageDigest.reset();
          messageDigest.update(bytes);
          digest = messageDigest.digest();

          StringBuilder hex = new StringBuilder();

            for (int i=0;i<digest.length;i++)
            {
                // 0x00F0 & b keeps the high nibble. When it is zero the byte is below 0x10 and
                // toHexString gives one digit, so "0" is added first. For example, 0x0A gives "0a"
                // and 0xAB gives "ab". 0x00FF keeps negative bytes in 0 to 255.
                if (Integer.toHexString(0x00F0 & digest[i]).equals("0"))
                    hex.append("0");
                hex.append(Integer.toHexString(0x00FF & digest[i]));
            }

          // Two characters per byte give 40 characters for SHA-1's 20 bytes.
          str = hex.toString();
          return str;
        }
        catch (Exception e)
        {
          str=null;
        }
      }
      return str;
    }

    Class<?> getActivityClass(int id) {
        // Returns null for an id not in the cache.
        return getClassCache().get(id);
    }

    public void stop() {
        // Clears only active. paused is handled separately by onActivityStopped.
        active = false;
    }

    // Time stored for an already received push with this hash, 0 if none
    long getPushTime(String pushHash) {
        // 0 means "not seen", both when no row exists and when the lookup fails. handlePushMessage
        // then records the hash and treats the push as new.
        long pushTime = 0L;
        SQLiteOpenHelper helper = null;
        try {
            helper = new MmmDatabaseHelper(context);
            Cursor cursor = helper.getReadableDatabase()
                    .query("duplicates", new String[]{"pushTime"}, "pushHash = ?",
                    new String[]{pushHash}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The single selected column is pushTime, the receive time in seconds.
                    pushTime = cursor.getLong(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        } finally {
            if (helper != null) {
                try {
                    helper.close();
                } catch (Exception e) {}
            }
        }
        return pushTime;
    }

    void continueGeofenceOperation() {
        // After a removal, REMOVE_THEN_ADD becomes ADD and the additions run now or after connect.
        // Any other state means nothing is left to do, so the flags reset.
        if (state == GeofenceAction.REMOVE_THEN_ADD) {
            state = GeofenceAction.ADD;
            if (!getGoogleApiClient().isConnected()) {
                getGoogleApiClient().connect();
            } else {
                registerGeofences();
            }
        } else {
            resetState();
        }
    }

    public void removeListener(CampaignListener campaignListener)
    {
        // remove(Object) drops the first equal element, and since addListener prevents duplicates,
        // that is the only one.
        if (listeners.contains(campaignListener))
            listeners.remove(campaignListener);
    }


    /**
     * Reads the extras postNotification puts on its launch Intent. A missing or zero campaign id
     * means nothing is found and no listener is called.
     */
    public boolean handleExtras(Bundle bundle)
    {
        boolean found=false;
        if (bundle!=null)
        {
            String message=bundle.getString("mmm.shortmessage");
            // Holds the content type, since postNotification writes contentType under this key.
            String pushTitle=bundle.getString("mmm.campaigntitle");
            int triggerSource=bundle.getInt("mmm.triggersource", 0);
            int activityId=bundle.getInt("mmm.screenid", 0);
            String activityData=bundle.getString("mmm.screendata");
            String thumbnail=bundle.getString("mmm.thumbnail");
            boolean bigImage=bundle.getBoolean("mmm.showbigpic");
            int campaignId=bundle.getInt("mmm.campaignid", 0);
            if (campaignId!=0)
            {
                found=true;
                // The campaign is copied to the inbox before any listener hears of the click.
                CampaignInboxStore.copyCampaignToInbox(campaignId);
                for (CampaignListener campaignListener : listeners)
                {
                    Log.d("MMM_LIBRARY", "mmmUserClickedPushNotificationFromMMM: " + campaignId + " Message: " + message);
                    campaignListener.onInboxCampaignWithCode(message, activityId, activityData, thumbnail, bigImage, campaignId, pushTitle, triggerSource);
                }

            }
        }
        return found;
    }

    void startBackgroundWork() {
        // UpdateInboxAndGeofencesTask runs on the shared pool.
        BackgroundExecutor.execute(new UpdateInboxAndGeofencesTask (this));
    }


    public void addListener(CampaignListener campaignListener)
    {
        // Ignores a listener already in the list, using equals.
        if (!listeners.contains(campaignListener)) listeners.add(campaignListener);

    }


    public void setContentManager(ContentManager contentManager) {
        // Set before the null check, so a null manager still marks the flag.
        contentManagerSet=true;
        this.contentManager=contentManager;
        if (this.contentManager!=null) this.contentManager.addListener(this);
        // Reloads every stored group from the new manager with forceReload, then purges and
        // re-registers geofences.
        refreshAll();
        // connect() runs only when Play services report SUCCESS and the client is not yet
        // connected. onConnected then asks for location updates and carries out any pending
        // geofence step.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // The client's connect() is only called when the result code is SUCCESS.
        if (resultCode == ConnectionResult.SUCCESS) {
            if (!getGoogleApiClient().isConnected())
                getGoogleApiClient().connect();
        }
    }

    public void initialize(
            Context context,
            int icon,
            Class<?> defaultActivity,
            String apiKey,
            String appName
    ) {
        // Stored first, because every later step here and in the rest of the class reads
        // preferences or the database through it.
        this.context = context;
        FirebaseApp.initializeApp(context);
        // Stored before createNotificationChannel, which reads it back as the channel id.
        // postNotification builds notifications on the same id.
        MmmPreferences.setApiKey(context, apiKey);
        MmmPreferences.setAppName(context, appName);
        MmmPreferences.setDefaultActivityToLoad(context, defaultActivity.getName());
        MmmPreferences.setIconResourceId(context, icon);
        MmmPreferences.getDeviceId(context);
        MmmPreferences.setLastLocationServicesEnabled(context, isLocationEnabled(context));
        // Stored custom tags are loaded into customTags, where getCustomTag checks them before its
        // built-in keys.
        SharedPreferences mmmPreferences = context.getSharedPreferences("MMMCustomTags", Context.MODE_PRIVATE);
        Map keys = mmmPreferences.getAll();
        customTags.putAll(keys);
        // The manager starts inactive until start or onActivityStarted.
        active = false;
        createNotificationChannel(context);
        // Receivers are registered on the context passed in, once per initialize call.
        context.registerReceiver(locationProviderReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        context.registerReceiver(bootReceiver, new IntentFilter("android.intent.action.BOOT_COMPLETED"));
    }

    private void createNotificationChannel(Context context) {
        // Channels exist only from Android O, so older versions skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        CharSequence notificationChannelId = MmmPreferences.getApiKey(context);
        CharSequence notificationChannelName = MmmPreferences.getAppName(context);
        CharSequence notificationChannelDescription = MmmPreferences.getAppName(context);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // The API key is the channel id and the app name the visible name. Calling this again with
        // the same id updates name and description, not importance.
        NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId.toString(), notificationChannelName, importance);
        notificationChannel.setDescription(notificationChannelDescription.toString());
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Filled from SharedPreferences by initialize. getCustomTag checks it before the built-in
     * keys.
     */
    private Map<String, String> customTags = new HashMap<String, String>();

  public String getCustomTag(String key)
  {
    // A null key also fails this test, since null is not an instance of String, so null throws
    // IllegalArgumentException.
    if (!(key instanceof String)) {
      throw new IllegalArgumentException("Custom tag key must be a String");
    }
    String str = customTags.get(key);
    if (str != null) {
      return str;
    }
    String fakeValue;
    if (key.equals("app_version")) {
      try
      {
        // The package's versionName. A failed lookup returns null.
        str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        fakeValue = MmmPreferences.getFakeAppVersion(context);
        // A fake value replaces the real one only when faking is enabled and a fake value is
        // stored, the same rule every built-in key below follows.
        if ((MmmPreferences.isFakingEnabled(context)) && (fakeValue != null)) {
          str = fakeValue;
        }
        return str;
      }
      catch (Exception e)
      {
        return null;
      }

    }
    if (key.equals("build")){
      try
      {
        // The integer versionCode as a string, for example "42".
        str = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        fakeValue = MmmPreferences.getFakeBuild(context);
        if ((MmmPreferences.isFakingEnabled(context)) && (fakeValue != null)) {
          str = fakeValue;
        }
        return str;
      }
      catch (Exception e)
      {
        return null;
      }
    }
    if (key.equals("mmm_version"))
    {
      // String.valueOf(1.9F) gives "1.9".
      str = String.valueOf(1.9F);
      fakeValue = MmmPreferences.getFakeMmmVersion(context);
      if ((MmmPreferences.isFakingEnabled(context)) && (fakeValue != null)) {
        str = fakeValue;
      }
        return str;
    }

    if (key.equals("os_version"))
    {
      str = MmmPreferences.getFakeOsVersion(context);
       // The real value is used when faking is off or no fake is stored, for example "android_13".
       if ((!MmmPreferences.isFakingEnabled(context)) || (str == null)) {
         str =  "android_" + Build.VERSION.RELEASE;
       }
        return str;
    }
    if (key.equals("loc_enabled"))
    {
      // "yes" or "no" from isLocationEnabled, which on Android M and later also needs a location
      // permission.
      if (isLocationEnabled(context)) {
        return "yes";
      }
        return "no";
    }

    return null;
  }

    public void setNotificationOptions(boolean sound, boolean vibration, boolean light, int ledArgb)
    {
        // postNotification reads these on every notification: sound and vibration go into its
        // defaults, light sets FLAG_SHOW_LIGHTS and the ARGB value drives setLights.
        MmmPreferences.setSoundEnabled(context, sound);
        MmmPreferences.setVibrationEnabled(context, vibration);
        MmmPreferences.setLightEnabled(context, light);
        MmmPreferences.setLedArgb(context, ledArgb);
    }

    /**
     * This returns the SHA-1 hex of the built string. The order of keys in paramNames changes
     * the hash.
     */
    public String buildSignature(String path, JSONObject json, List<String> paramNames, String apiKey)
            throws JSONException
    {
        // For path "v1/endpoints/checkin" and names app and mid, the string is
        // "v1/endpoints/checkin&app=A&mid=M&" followed by the API key. getString throws
        // JSONException when a listed name is missing.
        StringBuilder builder = new StringBuilder(path);
        builder.append("&");
        int i = paramNames.size();
        for (int j = 0; j < i; j++) {
            builder.append(paramNames.get(j)).append("=").append(json.getString(paramNames.get(j))).append("&");
        }
        builder.append(apiKey);

        return sha1Hex(builder.toString());
    }

    static void closeQuietly(Closeable closeable)
    {
        // Null is skipped and close failures are ignored, so callers can pass streams that were
        // never opened.
        if (closeable!=null)
        {
            try {
                closeable.close();
            }
            catch (Exception ex)
            {

            }
        }

    }

    static void closeCursor(Cursor cursor) {
        // Null is skipped and close failures are ignored.
        if (cursor != null) {
            try {
                cursor.close();
            }
            catch (Exception e) {


            }
        }

    }

    static void disconnectQuietly(HttpURLConnection connection) {
        // Null is skipped and failures are ignored.
        if (connection != null) {
            try {
                connection.disconnect();
            }
            catch (Exception e) {

            }
        }

    }


    static void copyStream(InputStream in, OutputStream out)
            throws IOException
    {
        // Copies in 4096-byte chunks until read returns -1. Neither stream is closed here, so the
        // caller owns both.
        byte[] buffer = new byte[4096];
        for (;;)
        {
            int i = in.read(buffer);
            if (-1 == i) {
                break;
            }
            out.write(buffer, 0, i);
        }
    }

    // Loads the thumbnail, then posts the notification with it (or without it on failure)
    void downloadThumbnail(String message, int activityId, String activityData, String thumbnail,  boolean bigImage, int campaignId, String campaignTitle, int triggerSource) {
        Bitmap bitmap = null;

        HttpURLConnection connection = null;
        InputStream input = null;
        ByteArrayOutputStream output= null;
        try
        {
            // A malformed URL throws here and, like any failure below, leaves bitmap null.
            URL url = new URL(thumbnail);
            connection = (HttpURLConnection)url.openConnection();

            int responseCode;

            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(30000);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                input = connection.getInputStream();
                output = new ByteArrayOutputStream();
                copyStream(input, output);
                byte[] bytes = output.toByteArray();
                // decodeByteArray returns null for bytes it cannot decode, so the notification
                // goes out without an image.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        catch (Exception e)
        {
            Log.e("MMM_LIBRARY", "downloadThumbnail", e);
        }
        finally
        {
            closeQuietly(input);
            closeQuietly(output);
            disconnectQuietly(connection);
            // Inside finally, so a notification is posted after every attempt, including ones that
            // throw. The thumbnail URL is passed on and recorded in the inbox row.
            postNotification(message, activityId, activityData, thumbnail, bitmap, bigImage, campaignId, campaignTitle, triggerSource);
        }
    }

    /**
     * Sends the check-in payload to the server. Returns the server's response status,
     * or a negative code when the check-in was skipped or failed.
     */
    int checkin(String token, boolean isValid) {

        HttpURLConnection urlConnection = null;
        ByteArrayInputStream is = null;
        OutputStream out = null;
        InputStream stream = null;
        ByteArrayOutputStream outb = null;

        try {
            // The order of paramNames is the order buildSignature signs. Only app, mid, token,
            // lat, long and os are signed, and fields added after the key are not.
            List<String> paramNames = new ArrayList<String>();
            JSONObject parametersJSON = new JSONObject();

            String fakePackageName = MmmPreferences.getFakePackageName(context);
            String packageName = MmmPreferences.isFakingEnabled(context) && fakePackageName != null ? fakePackageName : context.getPackageName();

            paramNames.add("app");
            parametersJSON.put("app", packageName);

            paramNames.add("mid");
            parametersJSON.put("mid", MmmPreferences.getDeviceId(context));

            paramNames.add("token");
            // An invalid registration sends an empty token under the same signed field.
            parametersJSON.put("token", isValid ? token : "");

            paramNames.add("lat");
            // String.valueOf of the stored double, for example "48.8566".
            parametersJSON.put("lat", String.valueOf(MmmPreferences.getLocationLatitude(context)));

            paramNames.add("long");
            parametersJSON.put("long", String.valueOf(MmmPreferences.getLocationLongitude(context)));

            paramNames.add("os");
            parametersJSON.put("os", "android");



            String fakeApiKey = MmmPreferences.getFakeApiKey(context);
            // The same fake rule as the package name: fake only when faking is on and a fake key
            // is stored.
            String apiKey = MmmPreferences.isFakingEnabled(context) && fakeApiKey != null ? fakeApiKey : MmmPreferences.getApiKey(context);

            parametersJSON.put("key", buildSignature("v1/endpoints/checkin",parametersJSON,paramNames,apiKey));

            parametersJSON.put("timezone", String.valueOf(MmmPreferences.getTimezone(context)));
            parametersJSON.put("country", MmmPreferences.getCountryCode(context));
            parametersJSON.put("language", MmmPreferences.getLanguageCode(context));
            parametersJSON.put("user_id", MmmPreferences.getUserId(context));
            parametersJSON.put("service", "firebase");
            // Part of the payload, so a change in active alone makes the payload differ and avoids
            // the weekly skip.
            parametersJSON.put("active", active ? "1" : "0");

            boolean logPositionUpdates = MmmPreferences.isLogUserPositionUpdates(context);
            boolean anonymousLogging = MmmPreferences.isAnonymousLogUserPositionUpdates(context);

            parametersJSON.put("logging", logPositionUpdates ? String.valueOf(1) : String.valueOf(0));

            JSONObject tags = new JSONObject();
            parametersJSON.put("tags", tags);

            // A null diagnostic value removes that key from tags, because JSONObject.put drops
            // null values.
            Map<String, String> diagnostics = getDiagnostics();

            for (String key : diagnostics.keySet()) {
                String value = diagnostics.get(key);

                tags.put(key, value);

            }
            // This exact string is compared with the last successful payload and stored on
            // success.
            String request = parametersJSON.toString();

            String lastSendRequest = MmmPreferences.getLastCheckinJsonString(context);
            long lastSendTimestamp = MmmPreferences.getLastCheckinTimestamp(context);
            long currentTimestamp = System.currentTimeMillis();

            // The same payload was already sent within the last week
            if (lastSendRequest != null) {


                // For example, an identical payload sent 259200000 ms ago, which is three days, is
                // under 604800000 and returns -101. After eight days it is sent again. The skip
                // also covers the anonymous request below.
                if (lastSendRequest.equals(request) && currentTimestamp - lastSendTimestamp < WEEK_IN_MILLISECONDS) {
                    return -101;
                }
            }

            // A separate request whose result is only reported through main-thread notifiers. Its
            // success or failure never changes what checkin returns.
            if (anonymousLogging) {
                JSONObject anonymousJson = null;
                HttpURLConnection anonymousConnection = null;
                ByteArrayInputStream anonymousIs = null;
                OutputStream anonymousOut = null;
                InputStream anonymousStream = null;
                ByteArrayOutputStream anonymousOutb = null;

                try {

                    // Copied by serializing and parsing, so the edits below leave parametersJSON
                    // and request unchanged.
                    anonymousJson = new JSONObject(parametersJSON.toString());

                    anonymousJson.put("mid", MmmPreferences.getLoggingDeviceId(context));
                    // Signed again after mid changes, because mid is one of the signed fields.
                    // user_id and logging are changed after signing and are not part of it.
                    anonymousJson.put("key", buildSignature("v1/endpoints/checkin", anonymousJson, paramNames,apiKey));

                    anonymousJson.put("user_id", "");
                    anonymousJson.put("logging", String.valueOf(2));

                    String jsonString = anonymousJson.toString();

                    String urlRoot = "https://data.service.example";

                    // With useStaging, both the anonymous and main requests go to the same host.
                    if (useStaging) {
                        urlRoot = "https://stag.service.example";
                    }

                    URL url = new URL(urlRoot + "/v1/endpoints/checkin");
                    anonymousConnection = (HttpURLConnection) url.openConnection();

                    anonymousConnection.setInstanceFollowRedirects(true);
                    anonymousConnection.setConnectTimeout(30000);
                    anonymousConnection.setDoInput(true);
                    anonymousConnection.setDoOutput(true);
                    anonymousConnection.setUseCaches(false);
                    anonymousConnection.setRequestMethod("POST");
                    anonymousConnection.addRequestProperty("Content-Type", "application/json; charset=utf-8");
                    anonymousConnection.setRequestProperty("Connection", "Keep-Alive");

                    // getOutputStream opens the connection, so the body is written before
                    // connect(), which then has no further effect.
                    byte[] bytes = jsonString.getBytes();

                    anonymousIs = new ByteArrayInputStream(bytes);

                    anonymousOut = anonymousConnection.getOutputStream();

                    copyStream(anonymousIs, anonymousOut);

                    anonymousOut.flush();

                    anonymousConnection.connect();

                    // A non-200 reply is reported without reading a body.
                    if (anonymousConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        new Handler(Looper.getMainLooper()).post(new AnonymousCheckinHttpErrorNotifier(this));
                    } else {
                        anonymousStream = anonymousConnection.getInputStream();

                        anonymousOutb = new ByteArrayOutputStream();

                        copyStream(anonymousStream, anonymousOutb);

                        try {
                            String result = new String(anonymousOutb.toByteArray());
                            // response_status 0 counts as success. Any other number goes to
                            // CheckinErrorNotifier, and an unreadable body to the parse-error
                            // notifier.
                            int anonymousStatus = new JSONObject(result).getInt("response_status");

                            if (anonymousStatus == 0) {
                                new Handler(Looper.getMainLooper()).post(new AnonymousCheckinSuccessNotifier(this));
                            } else {
                                new Handler(Looper.getMainLooper()).post(new CheckinErrorNotifier(this, anonymousStatus));
                            }
                        } catch (Exception e) {
                            new Handler(Looper.getMainLooper()).post(new AnonymousCheckinParseErrorNotifier(this));
                        }
                    }
                } catch (SocketTimeoutException e) {
                    new Handler(Looper.getMainLooper()).post(new AnonymousCheckinTimeoutNotifier(this));
                } catch (UnknownHostException e) {
                    new Handler(Looper.getMainLooper()).post(new AnonymousCheckinUnknownHostNotifier(this));
                } catch (SocketException e) {
                    new Handler(Looper.getMainLooper()).post(new AnonymousCheckinSocketErrorNotifier(this));
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(new AnonymousCheckinErrorNotifier(this));
                }
                finally {
                    // Closes everything the anonymous request opened, whichever branch ran, before
                    // the main request starts.
                    closeQuietly(anonymousIs);
                    closeQuietly(anonymousOut);
                    closeQuietly(anonymousStream);
                    closeQuietly(anonymousOutb);
                    disconnectQuietly(anonymousConnection);

                }
            }

            String urlRoot = "https://mmm.service.example";

            if (useStaging) {
                urlRoot = "https://stag.service.example";
            }

            URL url = new URL(urlRoot + "/v1/endpoints/checkin");
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.addRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");

            // Exactly the payload compared against the last check-in, so what is stored on success
            // matches what was sent.
            byte[] bytes = request.getBytes();

            is = new ByteArrayInputStream(bytes);

            out = urlConnection.getOutputStream();

            copyStream(is, out);

            out.flush();

            urlConnection.connect();

            // The server did not answer with HTTP 200
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // -3 is returned without reading the body. The finally block still closes the
                // connection.
                return -3;
            }

            stream = urlConnection.getInputStream();

            outb = new ByteArrayOutputStream();

            copyStream(stream, outb);

            int status;

            try {
                String content = new String(outb.toByteArray());

                status = new JSONObject(content).getInt("response_status");

                if (status == 0) {
                    // Only status 0 stores the payload and time. A failed check-in is therefore
                    // never skipped as a duplicate and is retried on the next call.
                    MmmPreferences.setLastCheckinJsonString(context, request);
                    MmmPreferences.setLastCheckinTimestamp(context, currentTimestamp);
                }
            } catch (Exception e) {
                // The response could not be parsed
                status = -4;
            }

            // The server's own response_status, or -4 when the body could not be parsed.
            return status;
        } catch (SocketTimeoutException e) {
            return -5;
        } catch (UnknownHostException e) {
            // An unknown host and a socket error share code -6, as in syncInboxAndGeofences.
            return -6;
        } catch (SocketException e) {
            return -6;
        } catch (Exception e) {
            Log.e("MMM_LIBRARY", "mmmCheckin", e);
            return -7;
        } finally {
            closeQuietly(is);
            closeQuietly(out);
            closeQuietly(stream);
            closeQuietly(outb);
            disconnectQuietly(urlConnection);
        }
    }

    /**
     * Handles a received push message: parses its data, drops a message already received in the last 24 hours,
     * and then posts a notification, stores a geofence or runs the silent action it carries.
     * @param message The received push message
     */
    public void handlePushMessage(RemoteMessage message) {
        // A null message or data map does nothing at all: no duplicate purge, no notification.
        if (message != null && message.getData() != null) {
            String shortMessage = null;
            int screenId = 0;
            String screenData = "";
            boolean showBigPic = false;
            String thumbUrl = null;
            int campaignId = 0;
            boolean silent = false;
            boolean geofenced = false;
            int geofenceVersion = 0;
            long timestamp = 0;
            long fromDate = 0;
            long toDate = 0;
            long retriggerInterval = 0;
            long silenceTime = 0;
            long maxTriggers = 0;
            boolean businesshoursOnly = false;
            String groupName = "";
            double centerLat = 0;
            double centerLng = 0;
            int radius = 0;
            String beacon = "";
            Map<String, String> data = message.getData();
            String contentType = data.get("ct");
            if (contentType == null) {
                contentType = "";
            }
            shortMessage = data.get("sm");
            try {
                // A missing key gives parseInt(null), which throws NumberFormatException, so the
                // default stays. The same holds for every integer and long field below.
                screenId = Integer.parseInt(data.get("si"));
            } catch (Exception e) {
                //Will leave at default in case it's missing with value 0
            }
            // Screen data is kept only for a positive screen id. A negative id is reset to 0 with
            // empty data.
            if (screenId > 0) {
                screenData = data.get("sd");
                if (screenData == null) {
                    screenData = "";
                }
            } else {
                screenData = "";
                screenId = 0;
            }
            thumbUrl = data.get("thumb");
            try {
                showBigPic = Integer.parseInt(data.get("sbp")) == 1;
            } catch (Exception e) {
                //Will leave at default in case it's missing with value false
            }
            try {
                campaignId = Integer.parseInt(data.get("ci"));
            } catch (Exception e) {
                //Will leave at default in case it's missing with value 0
            }
            try {
                // Silent only when "ca" is exactly 1.
                silent = (Integer.parseInt(data.get("ca")) == 1);
            } catch (Exception e) {
                //Will leave at default in case it's missing with value false
            }
            try {
                geofenceVersion = Integer.parseInt(data.get("gv"));
            } catch (NumberFormatException e) {
                //Will leave at default in case it's missing with value 0 (geofence action)
            }
            // A positive gv marks a geofence campaign, matching syncInboxAndGeofences.
            geofenced = (geofenceVersion > 0);
            try {
                // Seconds to milliseconds. addGeofence divides them back before storing.
                timestamp = Long.parseLong(data.get("ts")) * 1000;
            } catch (NumberFormatException e) {

            }
            try {
                fromDate = Long.parseLong(data.get("gf")) * 1000;
            } catch (NumberFormatException e) {

            }
            try {
                toDate = Long.parseLong(data.get("gt")) * 1000;
            } catch (NumberFormatException e) {

            }
            try {
                // Kept in the unit given. triggerGeofence compares them directly with differences
                // in seconds.
                retriggerInterval = Integer.parseInt(data.get("gr"));
            } catch (NumberFormatException e) {

            }
            try {
                silenceTime = Integer.parseInt(data.get("gs"));
            } catch (NumberFormatException e) {

            }
            try {
                maxTriggers = Integer.parseInt(data.get("mt"));
            } catch (NumberFormatException e) {

            }
            try {
                businesshoursOnly = (Integer.parseInt(data.get("bh")) == 1);
            } catch (NumberFormatException e) {

            }
            groupName = data.get("gg");
            if (groupName == null) {
                groupName = "";
            }
            try {
                // Double.parseDouble(null) throws NullPointerException, not NumberFormatException,
                // which is why these two fields catch Exception.
                centerLat = Double.parseDouble(data.get("glat"));
            } catch (Exception e) {

            }
            try {
                centerLng = Double.parseDouble(data.get("glng"));
            } catch (Exception e) {

            }
            try {
                radius = Integer.parseInt(data.get("grad"));
            } catch (NumberFormatException e) {

            }
            beacon = data.get("ib");
            if (beacon == null) {
                beacon = "";
            }

            Log.d("MMM_LIBRARY", "MMM SHORTMESSAGE: " + shortMessage);
            Log.d("MMM_LIBRARY", "MMM SCREEN ID: " + screenId);
            Log.d("MMM_LIBRARY", "MMM SCREEN DATA: " + screenData);
            Log.d("MMM_LIBRARY", "MMM THUMBNAIL: " + thumbUrl);
            Log.d("MMM_LIBRARY", "MMM CAMPAIGN ID: " + campaignId);
            Log.d("MMM_LIBRARY", "MMM IS SILENT: " + silent);
            Log.d("MMM_LIBRARY", "MMM IS GEOFENCED: " + geofenced);
            Log.d("MMM_LIBRARY", "MMM GEOFENCING VERSION:  " + geofenceVersion);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE FROM DATE:  " + fromDate);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE TO DATE:  " + toDate);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE RETRIGGER INTERVAL:  " + retriggerInterval);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE SILENCE TIME:  " + silenceTime);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE MAX TRIGGERS PER INTERVAL:  " + maxTriggers);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE BUSINESS HOURS:  " + businesshoursOnly);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE GROUP:  " + groupName);
            Log.d("MMM_LIBRARY", "MMM SINGLE GEOFENCE LAT:  " + centerLat);
            Log.d("MMM_LIBRARY", "MMM SINGLE GEOFENCE LNG:  " + centerLng);
            Log.d("MMM_LIBRARY", "MMM SINGLE GEOFENCE RAD:  " + radius);
            Log.d("MMM_LIBRARY", "MMM SINGLE GEOFENCE BEACON:  " + beacon);

            // Purged first, so the lookup below only finds hashes from the last 86400 seconds.
            purgeOldDuplicates();

            // Fields separated by "#". ts, thumb, sbp, ca, gv and ct are left out, so two pushes
            // that differ only in those count as the same push.
            String toBeHashed = "#" + shortMessage + "#" + screenId + "#" + screenData + "#" + campaignId + "#" + geofenced + "#" + fromDate + "#" + toDate + "#" + retriggerInterval + "#" + silenceTime + "#" + maxTriggers + "#" + businesshoursOnly + "#" + groupName + "#" + centerLat + "#" + centerLng + "#" + radius + "#" + beacon;
            String hash = sha1Hex(toBeHashed);

            // Seconds, to match pushTime in the duplicates table.
            long thisTime = (long) (System.currentTimeMillis() / 1000.0);
            long timeOfPreviousPush = getPushTime(hash);
            if (timeOfPreviousPush == 0) {
                // The first sighting is recorded before handling, so a repeat arriving during
                // handling is already caught.
                recordDuplicatePush(hash, thisTime);
            } else {
                // For example, a previous time 1700000000 with now 1700050000 gives a gap of 50000
                // seconds, under 86400, so the push is reported as a duplicate and dropped.
                if (timeOfPreviousPush > (thisTime - (3600 * 24))) { //If same push has been received in the last 24 hours
                    new Handler(Looper.getMainLooper()).post(new DuplicatePushNotifier(this, campaignId, shortMessage, screenId, screenData, thumbUrl, showBigPic, contentType));
                    return;
                }
            }

            if (!silent) {
                // While active, listeners get the push on the main thread instead of a system
                // notification, unless the preference asks for local notifications in the
                // foreground too.
                if (active && !MmmPreferences.isPostLocalNotificationWhenPushReceivedInForeground(context)) {
                    new Handler(Looper.getMainLooper()).post(new ForegroundPushNotifier(this, campaignId, shortMessage, screenId, screenData, thumbUrl, showBigPic, contentType));
                } else {
                    //If there is a URL for a big picture to be displayed in the notification, it should be downloaded asynchronously
                    if (thumbUrl != null && thumbUrl.length() > 0) {
                        // The download runs on the pool, and downloadThumbnail posts the
                        // notification afterwards with or without the image.
                        BackgroundExecutor.execute(new DeferredPushRunnable(this, shortMessage, screenId, screenData, thumbUrl, showBigPic, campaignId, contentType));
                    } else {
                        // No thumbnail, so no bitmap, and trigger source 0.
                        postNotification(shortMessage, screenId, screenData, null, null, showBigPic, campaignId, contentType, 0);
                    }
                }
            } else {
                if (geofenced) {
                    // This overload also posts a GeofenceEventTask and calls updateRegions(true)
                    // after storing.
                    addGeofence(timestamp, shortMessage, screenId, screenData, thumbUrl, showBigPic, campaignId, contentType, geofenced, geofenceVersion, fromDate, toDate, retriggerInterval, silenceTime, maxTriggers, businesshoursOnly, groupName, centerLat, centerLng, radius, beacon);
                } else {
                    // Silent pushes that are not geofences carry trigger source 0.
                    handleSilentMessage(screenId, screenData, campaignId, contentType, 0);
                }
            }
        }
    }

    /**
     * Stores a received campaign in the inbox table for silent or for push campaigns.
     */
    void insertCampaignRecord(String shortMessage, int screenId, String screenData, String thumbUrl, boolean showBigPicture, int campaignId, String contentType, boolean silent) {
        MmmDatabaseHelper mmmDatabaseHelper = null;
        SQLiteDatabase db;
        long thisTime = System.currentTimeMillis();
        // The validity window in milliseconds, added to the current time to get vd.
        long maxValidity = CampaignInboxStore.getMaxValidityMillis();
        try {
            mmmDatabaseHelper = new MmmDatabaseHelper(context);
            db = mmmDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("c_id", campaignId);
            values.put("ct", contentType == null ? "" : contentType);
            values.put("sm", shortMessage == null ? "" : shortMessage);
            values.put("si", screenId);
            values.put("sd", screenData == null ? "" : screenData);
            values.put("iu", thumbUrl == null ? "" : thumbUrl);
            values.put("sbp", showBigPicture ? 1 : 0);
            values.put("rd", (long) (thisTime / 1000.0));
            // For example, at 1700000000000 ms with a window of 86400000 ms, rd is 1700000000 and
            // vd is 1700086400.
            values.put("vd", (long) ((thisTime + maxValidity) / 1000.0));
            // Silent campaigns go to campaignsinbox and shown pushes to pushcampaignsinbox. A
            // repeated c_id replaces the earlier row.
            long result = db.insertWithOnConflict(silent ? "campaignsinbox" : "pushcampaignsinbox", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (result <= 0) {
                Log.e("MMM_LIBRARY", "Error inserting read campaign");
            }
        } catch (Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        } finally {
            if (mmmDatabaseHelper != null) {
                try {
                    mmmDatabaseHelper.close();
                } catch (Exception e) {
                    //Ignore. We don't need to anything here
                }
            }
        }
    }

    /**
     * Every silent message is recorded with an empty short message before its screen id picks the
     * action. An id not listed below reaches listeners through SilentPushNotifier.
     */
    void handleSilentMessage(int screenId, String screenData, int campaignId, String contentType, int triggerSource) {
        Log.d("MMM_LIBRARY", "postSilentNotification: " + campaignId);
        insertCampaignRecord("", screenId, screenData, null, false, campaignId, contentType, true);
        if (screenId == 1002) {
            int itemId = 0;
            try {
                // Non-numeric data leaves 0, and the check below then does nothing. Cases 1003 and
                // 1005 follow the same rule.
                itemId = Integer.parseInt(screenData);
            } catch (Exception e) {
            }
            if (itemId > 0) {
                CampaignInboxStore.removeCampaign(itemId);
            }
        } else if (screenId == 1003) {
            int geofenceId = 0;
            try {
                geofenceId = Integer.parseInt(screenData);
            } catch (Exception e) {
            }
            if (geofenceId > 0) {
                GeofenceCampaignStore.removeGeofenceCampaign(geofenceId);
            }
        } else if (screenId == 1004) {
            // Starts a content sync, or purges directly when no content manager is set.
            updateRegions(true);
        } else if (screenId == 1005) {
            int campaignIdToDelete = 0;
            try {
                campaignIdToDelete = Integer.parseInt(screenData);
            } catch (Exception e) {
            }
            if (campaignIdToDelete > 0) {
                InboxMessage.deleteFromInbox(campaignIdToDelete);
            }
        } else if (screenId == 1006) {
            if (screenData != null) {
                // The page view reaches listeners on the main thread. Null data posts nothing.
                new Handler(Looper.getMainLooper()).post(new SilentPageViewNotifier(this, campaignId, screenData));
            }
        } else if (screenId == 1007) {
            if (screenData != null) {
                StringTokenizer st = new StringTokenizer(screenData, "\u2022");
                String[] tokens = new String[st.countTokens()];
                int tokenIndex = 0;
                while (st.hasMoreTokens()) {
                    tokens[tokenIndex++] = st.nextToken();
                }
                if (tokens.length == 3) {
                    new Handler(Looper.getMainLooper()).post(new SilentEventNotifier(this, campaignId, tokens));
                } else if (tokens.length == 2) {
                    new Handler(Looper.getMainLooper()).post(new SilentEventNoDetailNotifier(this, campaignId, tokens));
                } else if (tokens.length == 1) {
                    new Handler(Looper.getMainLooper()).post(new SilentEventNoLabelNotifier(this, campaignId, tokens));
                }
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new SilentPushNotifier(this, campaignId, screenId, screenData, contentType, triggerSource));
        }
    }

    Bitmap centerCropBitmap(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // The larger scale makes the image cover the target. For example, 320x160 to 160x160 gives
        // xScale 0.5 and yScale 1.0, so it stays 320x160 and dx is (320-160)/2 = 80.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;

        // scale so that the bitmap covers the target size and
        // calculate the offset that crops it around its center
        float scaledWidth;
        float scaledHeight;
        int dx = 0;
        int dy = 0;
        if (xScale > yScale) {
            scaledWidth = newWidth;
            scaledHeight = sourceHeight * xScale;
            dy = (int) ((scaledHeight - newHeight) / 2.0F);
        } else {
            scaledWidth = sourceWidth * yScale;
            scaledHeight = newHeight;
            dx = (int) ((scaledWidth - newWidth) / 2.0F);
        }

        // create a scaled bitmap for crop
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, (int) scaledWidth, (int) scaledHeight, true);

        // crop scaled bitmap and the sizes must be the same as output size
        Bitmap resultBitmap = Bitmap.createBitmap(scaledBitmap, dx, dy, newWidth, newHeight);
        // Either call hands back its own source when nothing changes, so only a copy in between
        // is recycled.
        if (scaledBitmap != source && scaledBitmap != resultBitmap) {
            scaledBitmap.recycle();
        }
        return resultBitmap;
    }

    @SuppressWarnings("deprecation")
    void postNotification(String message, int screenId, String screenData, String thumbUrl, Bitmap bitmap, boolean showBigPicture, int campaignId, String contentType, int triggerSource) {
        Log.d("MMM_LIBRARY", "postNotification: " + campaignId + " Message: " + message);
        // Recorded in pushcampaignsinbox first, so the inbox keeps the campaign even when no
        // activity is found and nothing is shown.
        insertCampaignRecord(message, screenId, screenData, thumbUrl, showBigPicture, campaignId, contentType, false);
        long newId = System.currentTimeMillis();

        String appName = MmmPreferences.getAppName(context);
        String activityName = MmmPreferences.getDefaultActivityToLoad(context);
        Bitmap largeIcon = null;
        Class<?> activityClass = null;
        // A cached class for the screen id wins. Otherwise the default activity name stored by
        // initialize is loaded by name.
        if (screenId != 0) {
            activityClass = getActivityClass(screenId);
        }
        if (activityClass == null && activityName != null) {
            try {
                activityClass = Class.forName(activityName);
            } catch (ClassNotFoundException e) {
                Log.e("MMM_LIBRARY", "Unable to find class " + activityName + " to launch for push message", e);
            }
        }
        if (activityClass == null) {
            Log.w("MMM_LIBRARY", "Push received but no Activity was configured to be launched with it");
            return;
        }
        Intent resultIntent = null;
        if (screenId == 1001 && screenData != null && screenData.length() > 0) {
            String url = screenData;
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            // These extras are what handleExtras reads back when the activity is opened.
            resultIntent = new Intent(context, activityClass);
            resultIntent.putExtra("mmm.shortmessage", message);
            resultIntent.putExtra("mmm.campaigntitle", contentType);
            resultIntent.putExtra("mmm.triggersource", triggerSource);
            resultIntent.putExtra("mmm.screenid", screenId);
            resultIntent.putExtra("mmm.screendata", screenData);
            resultIntent.putExtra("mmm.thumbnail", thumbUrl);
            resultIntent.putExtra("mmm.showbigpic", showBigPicture);
            resultIntent.putExtra("mmm.campaignid", campaignId);
            // CLEAR_TOP brings an existing instance of the activity forward and closes the
            // activities above it.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The campaign id is the request code, so each campaign's notification keeps its own
        // PendingIntent and extras. FLAG_UPDATE_CURRENT refreshes them when the same campaign
        // comes again.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        campaignId,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        // Sound and vibration flags are combined into one bitmask for setDefaults.
        int defaults = 0;
        if (MmmPreferences.isSoundEnabled(context))
            defaults |= Notification.DEFAULT_SOUND;
        if (MmmPreferences.isVibrationEnabled(context))
            defaults |= Notification.DEFAULT_VIBRATE;
        // The channel id is the API key, as created by createNotificationChannel. The LED is set
        // to 1000 ms on and 4000 ms off in the chosen colour.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MmmPreferences.getApiKey(context))
                .setSmallIcon(MmmPreferences.getIconResourceId(context))
                .setContentTitle(appName)
                .setContentText(message)
                .setTicker(message)
                .setDefaults(defaults)
                .setLights(MmmPreferences.getLedArgb(context), 1000, 4000)
                .setWhen(newId)
                .setContentIntent(resultPendingIntent);
        if (bitmap != null) {
            // The large icon is the downloaded image cropped to 160x160 around its centre.
            largeIcon = centerCropBitmap(bitmap, 160, 160);
            builder.setLargeIcon(largeIcon);
        }
        Notification notification = null;
        // Big picture style only with both a bitmap and showBigPicture. Otherwise big text style
        // shows the whole message.
        if (bitmap != null && showBigPicture) {
            //Rich push notification
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder)
                    .setSummaryText(message)
                    .setBigContentTitle(appName)
                    .bigLargeIcon(largeIcon)
                    .bigPicture(bitmap);
            notification = style.build();
        } else {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder)
                    .bigText(message)
                    .setBigContentTitle(appName);
            notification = style.build();
        }
        notification.flags |= MmmPreferences.isLightEnabled(context) ? Notification.FLAG_SHOW_LIGHTS : 0;
        // AUTO_CANCEL removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Since the campaign id is also the notification id, a second notification for the same
        // campaign replaces the first.
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The campaign id is used as the notification id
        mNotificationManager.notify(campaignId, notification);
    }

    /**
     * Reloads the geofences of every stored geofence group whose content was updated
     * (or, when forceReload is set, whose content name is known).
     */
    void updateGeofences(ContentUpdateResult result, boolean forceReload){
        MmmDatabaseHelper mmmDatabaseHelper = null;
        SQLiteDatabase db = null;
        try {
            mmmDatabaseHelper = new MmmDatabaseHelper(context);
            db = mmmDatabaseHelper.getWritableDatabase();
            // One transaction covers every group, so zone rewrites for all groups commit or roll
            // back together.
            db.beginTransaction();
            List<String> names = new ArrayList<String>();
            Cursor c = db.query("geofencegroups", new String[]{ "gg" }, null,
                    null, null, null, null);
            while (c.moveToNext()) {
                String name = c.getString(0);
                // Groups with a null or empty name are skipped, since no content key can be built
                // for them.
                if (name != null && name.length() > 0){
                    names.add(name);
                }
            }
            closeCursor(c);
            if (contentManager != null) {
                for (String name : names) {
                    // With no result, every group counts as UPDATED.
                    UpdateResult resultState = UpdateResult.UPDATED;
                    if (result != null) {
                        // Content is looked up under the "gf_" key built from the group name.
                        resultState = result.getResultByName(getGeofenceGroupKey(name));
                    }
                    // With forceReload, any state except an unknown content name triggers a reload.
                    // Otherwise only UPDATED does.
                    if ((forceReload && resultState != UpdateResult.UNKNOWN_CONTENT_NAME_ERROR) || resultState == UpdateResult.UPDATED) {
                        StructuredContent data = contentManager.getContent(getGeofenceGroupKey(name));
                        if (data != null) {
                            // The same db is passed on, so each group's zones are deleted and
                            // inserted inside this transaction.
                            storeGeofenceZones(name, data.getJson().optJSONArray("geofences"), db);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    //Ignore. We don't need to anything here
                }
            }
            if (mmmDatabaseHelper != null) {
                try {
                    mmmDatabaseHelper.close();
                } catch (Exception e) {
                    //Ignore. We don't need to anything here
                }
            }
        }
        // Cleared after every run, even one that failed.
        geofenceUpdating = false;
    }

    /**
     * Stores the campaign with listener notification and then starts a region update with silence
     * true.
     */
    void addGeofence(
            long timestamp,
            String message,
            int screenId,
            String screenData,
            String bigPictureUrl,
            boolean showBigPicture,
            int campaignId,
            String contentType,
            boolean geofenced,
            int geofenceVersion,
            long initialMillis,
            long finalMillis,
            long repeatSeconds,
            long silenceSeconds,
            long triggerMax,
            boolean hasSchedule,
            String group,
            double latitude,
            double longitude,
            int radius,
            String customTag)
    {

        addGeofence(
                true,
                timestamp,
                message,
                screenId,
                screenData,
                bigPictureUrl,
                showBigPicture,
                campaignId,
                contentType,
                geofenced,
                geofenceVersion,
                initialMillis,
                finalMillis,
                repeatSeconds,
                silenceSeconds,
                triggerMax,
                hasSchedule,
                group,
                latitude,
                longitude,
                radius,
                customTag
        );

        updateRegions(true);
    }

    void applyContentUpdate(ContentUpdateResult result, boolean forceReload) {
        // Zones are rewritten first, so the purge and the reload it starts work on the new zones.
        updateGeofences(result, forceReload);
        purgeExpiredCampaigns();
    }

    void storeGeofenceZones(String geofenceGroup, JSONArray zones, SQLiteDatabase db) throws JSONException
    {
        if (zones != null)
        {
            // Zones are stored only for a group that already exists. An unknown name stores
            // nothing.
            Cursor groupCursor = db.query("geofencegroups", new String[] { "gg_id" }, "gg = ?", new String[] { geofenceGroup }, null, null, null);

            if (groupCursor.moveToFirst())
            {
                long groupId = groupCursor.getLong(0);

                // First: remove existing zones for this geofence
                db.delete("geofencezones", "gg_id = ?", new String[] { String.valueOf(groupId) });

                // Second: insert this list of zones
                for (int zoneIterator = 0; zoneIterator < zones.length(); zoneIterator++)
                {
                    JSONObject item = zones.getJSONObject(zoneIterator);

                    ContentValues cv = new ContentValues();

                    String name = "";
                    String customTag = "";
                    String schedule = "";

                    // Coordinates in micro-degrees, missing ones as 0.
                    cv.put("lat", toMicroDegrees(item.optDouble("lat", 0)));
                    cv.put("lng", toMicroDegrees(item.optDouble("lng", 0)));
                    // The radius is truncated, so 150.7 is stored as 150.
                    cv.put("rad", (int) item.optDouble("rad", 0));
                    cv.put("gg_id", groupId);

                    // optString returns an empty string for a missing key, so name and ib default
                    // to empty.
                    if (item.optString("name") != null)
                    {
                        name = item.optString("name");
                    }

                    if (item.optString("ib") != null)
                    {
                        customTag = item.optString("ib");
                    }

                    if (item.optJSONObject("bh") != null)
                    {
                        // The bh object is stored as JSON text and parsed again in
                        // triggerGeofence.
                        String scheduleJson = item.optJSONObject("bh").toString();

                        if (scheduleJson != null)
                        {
                            schedule = scheduleJson;
                        }
                    }

                    cv.put("n", name);
                    cv.put("ib", customTag);
                    cv.put("bh", schedule);

                    // A repeat of lat, lng, rad and group in the same list replaces the earlier
                    // row, leaving one.
                    boolean isInserted = db.insertWithOnConflict("geofencezones", null, cv, SQLiteDatabase.CONFLICT_REPLACE) > 0;

                    if (!isInserted)
                    {
                        Log.e("MMM_LIBRARY", "Error inserting geofence");
                    }
                }
            }

            closeCursor(groupCursor);
        }
    }

    /**
     * Stores the position of the entered zone as the approximate location
     * when the stored location lies outside the zone's radius.
     */
    void saveLocationIfMoved(Geofence event)
    {
        MmmDatabaseHelper helper = null;

        try
        {
            helper = new MmmDatabaseHelper(context);

            SQLiteDatabase db = helper.getReadableDatabase();

            // "MMM7" gives slot 7, which is looked up in ri.
            int regionId = Integer.parseInt(event.getRequestId().replace("MMM", ""));

            Cursor mCursor = db.query("geofencezones", new String[] {
                    "lat",
                    "lng",
                    "rad"
            },
                    "ri = ?", new String[] {String.valueOf(regionId)}, null, null, null);

            if (mCursor.moveToFirst())
            {
                double latitude = fromMicroDegrees(mCursor.getInt(mCursor.getColumnIndex("lat")));
                double longitude = fromMicroDegrees(mCursor.getInt(mCursor.getColumnIndex("lng")));
                int rad = mCursor.getInt(mCursor.getColumnIndex("rad"));

                Location geofenceLocation = new Location("");
                geofenceLocation.setLatitude(latitude);
                geofenceLocation.setLongitude(longitude);

                Location currentLocation = new Location("");
                currentLocation.setLatitude(MmmPreferences.getLocationLatitude(context));
                currentLocation.setLongitude(MmmPreferences.getLocationLongitude(context));

                // Distance in metres. For example, with a 200 m radius and a stored location 350 m
                // from the centre, the centre becomes the stored location.
                if (geofenceLocation.distanceTo(currentLocation) > rad)
                {
                    MmmPreferences.setLocationLatitude(context, latitude);
                    MmmPreferences.setLocationLongitude(context, longitude);
                }
            }

            closeCursor(mCursor);
        }
        catch (Exception e)
        {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        }
        finally
        {
            if (helper != null)
            {
                try
                {
                    helper.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }

    void updateRegions(boolean silence)
    {
        Log.d("MMM_LIBRARY", "Updating Lottusse and Regions");

        // geofenceUpdating takes the silence flag only when a sync is started. Without a content
        // manager it is cleared and expired campaigns are purged directly.
        if (contentManager != null) {
            geofenceUpdating = silence;
            // This manager is the content manager's listener, so onAllUpdatesFinished leads on to
            // applyContentUpdate.
            this.contentManager.syncInBackground();
        } else {
            geofenceUpdating = false;
            purgeExpiredCampaigns();
        }
    }

    /**
     * Each entered zone first updates the saved location and then fires its campaigns. One region
     * update follows the whole batch.
     */
    void handleGeofenceEvents(List<Geofence> geofenceList)
    {
        for (Geofence event : geofenceList)
        {
            Log.d("MMM_LIBRARY", "Did enter in geofence with id: " + event.getRequestId());

            // Before doing anything, save the approximate position
            saveLocationIfMoved(event);

            triggerGeofence(event);
        }

        // Then, update regions
        updateRegions(false);
    }


    // ----------------------------
    // Activity Lifecycle
    // ----------------------------

    public void start()
    {
        // Marks the manager active so check-ins report it and pushes go to listeners.
        active = true;
        if (contentManagerSet)
        {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS) {
                // Reached only when contentManagerSet is set and the services are available.
                if (!getGoogleApiClient().isConnected()) {
                    getGoogleApiClient().connect();
                }
            }
        }

        resumed = true;
        // Re-sends the registration on every start.
        syncRegistration();
    }

    /**
     * The schedule maps "mon" to "sun" to ranges such as "09:00-13:00,15:00-19:00", with inclusive
     * bounds. At 14:30, which is 870 minutes, neither 540-780 nor 900-1140 matches, so the result
     * is false. A day with no entry gives false.
     */
    boolean isInSchedule(JSONObject schedule)
    {
        try
        {
            long currentTimestamp = System.currentTimeMillis();

            Calendar calendar = Calendar.getInstance();

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int day = calendar.get(Calendar.DAY_OF_WEEK);

            int minutes = hour * 60 + minute;

            String scheduleDay = null;
            switch (day)
            {
                case Calendar.MONDAY:
                    scheduleDay = "mon";
                    break;
                case Calendar.TUESDAY:
                    scheduleDay = "tue";
                    break;
                case Calendar.WEDNESDAY:
                    scheduleDay = "wed";
                    break;
                case Calendar.THURSDAY:
                    scheduleDay = "thu";
                    break;
                case Calendar.FRIDAY:
                    scheduleDay = "fri";
                    break;
                case Calendar.SATURDAY:
                    scheduleDay = "sat";
                    break;
                case Calendar.SUNDAY:
                    scheduleDay = "sun";
                    break;
            }

            String ranges = schedule.optString(scheduleDay);

            if (ranges == null || ranges.length() == 0)
            {
                return false;
            }

            // Ranges are split on commas and their ends on "-".
            String[] rangesArray = ranges.split(",");

            for (int i = 0; i < rangesArray.length; i++)
            {
                String times = rangesArray[i];

                String[] hoursForDay = times.split("-");

                String initialHour = hoursForDay[0].trim();
                String endHour = hoursForDay[1].trim();

                String[] initialHourArray = initialHour.split(":");
                int initialHourMinutes = Integer.parseInt(initialHourArray[0]) * 60 + Integer.parseInt(initialHourArray[1]);

                String[] endHourArray = endHour.split(":");
                int endHourMinutes = Integer.parseInt(endHourArray[0]) * 60 + Integer.parseInt(endHourArray[1]);

                if (initialHourMinutes <= minutes && minutes <= endHourMinutes)
                {
                    return true;
                }
            }

            return false;
        }
        catch (Exception ignored)
        {
            // A malformed schedule does not block the campaign
        }

        // Reached only after an exception, so a malformed schedule counts as in schedule.
        return true;
    }

    void triggerGeofence(Geofence event)
    {
        MmmDatabaseHelper helper = null;
        SQLiteDatabase db = null;

        try
        {
            helper = new MmmDatabaseHelper(context);

            db = helper.getWritableDatabase();

            db.beginTransaction();

            int regionId = 0;

            if (event != null)
            {
                // "MMM3" gives 3, the slot stored in ri.
                regionId = Integer.parseInt(event.getRequestId().replace("MMM", ""));
            }

            long currentTimestamp = (long) (System.currentTimeMillis() / 1000d);

            // Finds campaigns of the entered zone's group whose gf and gt, both in seconds,
            // surround the current time, with the earliest end first.
            String query = "SELECT c.`c_id` as ci, c.`ct` as ct, c.`sm` as sm, c.`si` as si, c.`sd` as sd, c.`iu` as iu, c.`sbp` as sbp, c.`gv` as gv, g.`gg` as gg, c.`gf` as gf, c.`gt` as gt, c.`gr` as gr, c.`gs` as gs, c.`mt` as mt, c.`bh` as bhb, f.`lat` as lat, f.`lng` as lng, f.`rad` as rad, f.`ib` as ib, f.`bh` as bhs FROM geofencecampaigns as c, geofencegroups as g, geofencezones as f WHERE c.`gg_id` = g.`gg_id` AND c.`gg_id` = f.`gg_id` AND f.`ri` = ? AND c.`gf` < ? AND c.`gt` > ? ORDER BY c.`gt` ASC";

            Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(regionId), String.valueOf(currentTimestamp), String.valueOf(currentTimestamp) });

            while (cursor.moveToNext())
            {
                // bhb is the campaign's 0 or 1 flag. bhs is the zone's schedule text, checked only
                // when the flag is set.
                boolean bh = cursor.getInt(cursor.getColumnIndex("bhb")) == 1;

                boolean inschedule = true;

                if (bh)
                {
                    String scheduleJson = cursor.getString(cursor.getColumnIndex("bhs"));

                    if (scheduleJson != null && scheduleJson.length() > 0)
                    {

                        try
                        {
                            JSONObject scheduleJsonObject = new JSONObject(scheduleJson);
                            inschedule = isInSchedule(scheduleJsonObject);
                        }
                        catch (JSONException ignored)
                        {
                            // An unreadable schedule does not block the campaign
                        }
                    }
                }

                if (!inschedule)
                {
                    continue;
                }

                int ci = cursor.getInt(cursor.getColumnIndex("ci"));
                String ct = cursor.getString(cursor.getColumnIndex("ct"));
                String message = cursor.getString(cursor.getColumnIndex("sm"));

                // A campaign without a message is handled silently
                boolean isSilent = message == null || message.length() == 0;

                int screenId = cursor.getInt(cursor.getColumnIndex("si"));
                String screenData = cursor.getString(cursor.getColumnIndex("sd"));
                String bigPictureUrl = cursor.getString(cursor.getColumnIndex("iu"));
                boolean bigPicture = cursor.getInt(cursor.getColumnIndex("sbp")) == 1;
                long gr = cursor.getInt(cursor.getColumnIndex("gr"));
                long gs = cursor.getInt(cursor.getColumnIndex("gs"));
                long mt = cursor.getInt(cursor.getColumnIndex("mt"));
                String gg = cursor.getString(cursor.getColumnIndex("gg"));
                // Seconds back to milliseconds for the notifier.
                long gf = cursor.getLong(cursor.getColumnIndex("gf")) * 1000;
                long gt = cursor.getLong(cursor.getColumnIndex("gt")) * 1000;
                double latitude = fromMicroDegrees(cursor.getInt(cursor.getColumnIndex("lat")));
                double longitude = fromMicroDegrees(cursor.getInt(cursor.getColumnIndex("lng")));
                int radius = cursor.getInt(cursor.getColumnIndex("rad"));
                String customTag = cursor.getString(cursor.getColumnIndex("ib"));

                // The trigger source is 1 when the zone has a custom tag and 2 otherwise.
                int triggerSource = 2;

                if (customTag != null && customTag.length() > 0)
                {
                    triggerSource = 1;
                }

                // The waiting time comes from preferences unless gs is positive. gr, when
                // positive, sets the length of the repeat window.
                long delta = (MmmPreferences.getGeofenceWaitingTimeToRepeatCampaign(getContext()));

                if (gs > 0)
                {
                    delta = gs;
                }

                long deltaForMax = delta;

                if (gr > 0)
                {
                    deltaForMax = gr;
                }

                // Skip while inside the silence time, or inside the repeat window once mt triggers were reached
                long mtTriggers = MmmPreferences.getLastGeofenceTriggerCount(getContext(), ci);
                // Measured from the start of the current window, not from the last trigger, since
                // only a new window saves the timestamp.
                long latestCampaignTime = currentTimestamp - MmmPreferences.getLastGeofenceTriggeredPushTimestamp(getContext(), ci);

                // For example, with gs 600, gr 3600 and mt 3, a window that started 1000 seconds
                // ago with 3 triggers is skipped, while one with 2 passes and reaches 3.
                if (Math.abs(latestCampaignTime) <= delta || (Math.abs(latestCampaignTime) <= deltaForMax && mt <= mtTriggers))
                {
                    Log.d("MMM_LIBRARY", "Geofence triggered during silence time: " + ci);
                    continue;
                }

                // Outside the repeat window a new window starts; inside it the trigger is counted
                if (Math.abs(latestCampaignTime) > deltaForMax)
                {
                    // More than deltaForMax since the window began starts a new window with count
                    // 1.
                    MmmPreferences.setLastGeofenceTriggeredPushTimestamp(getContext(), ci, currentTimestamp);
                    MmmPreferences.setLastGeofenceTriggerCount(getContext(), ci, 1);
                }
                else
                {
                    MmmPreferences.setLastGeofenceTriggerCount(getContext(), ci, mtTriggers + 1);
                }

                Handler handler = new Handler(Looper.getMainLooper());
                // Every campaign that passes the checks is announced first, whether it is silent
                // or shown.
                handler.post(new GeofenceTriggeredNotifier(this, ci, message, screenId, screenData, bigPictureUrl, bigPicture, ct, gf, gt, gr, gs, mt, bh, gg, latitude, longitude, radius, customTag));

                if (isSilent)
                {
                    // The trigger source reaches the silent action's notifier.
                    handleSilentMessage(screenId, screenData, ci, ct, triggerSource);
                }
                else
                {
                    // While active, notify in the foreground unless local notifications are wanted there too
                    if (active && !MmmPreferences.isPostLocalNotificationWhenPushReceivedInForeground(context))
                    {
                        handler.post(new ForegroundPushWithSourceNotifier(this, ci, message, screenId, screenData, bigPictureUrl, bigPicture, ct, triggerSource));
                    }
                    else
                    {
                        if (bigPictureUrl != null && bigPictureUrl.length() > 0)
                        {
                            // The image is fetched on the pool before the notification is posted.
                            BackgroundExecutor.execute(new DeferredPushWithSourceRunnable(this, message, screenId, screenData, bigPictureUrl, bigPicture, ci, ct, triggerSource));
                        }
                        else
                        {
                            postNotification(message, screenId, screenData, null, null, bigPicture, ci, ct, triggerSource);
                        }
                    }
                }
            }

            closeCursor(cursor);

            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.endTransaction();
                }
                catch (Exception ignored)
                {

                }
            }

            if (helper != null)
            {
                try
                {
                    helper.close();
                }
                catch (Exception ignored)
                {

                }
            }
        }
    }

	static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        // From Android M, location counts as on only when the mode is not off and a location
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            boolean permission;
            if((ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                ||(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
                permission = true;

            }else
                permission=false;

            try {
                // When the setting is missing, locationMode stays 0, the value of
                // LOCATION_MODE_OFF, so location reads as disabled.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF && permission;


        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before KitKat, any non-empty allowed-providers string counts as enabled.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Without location permission, or with an empty list, this resets the state without calling
     * the geofencing API.
     */
    void registerGeofences() {
        if (hasLocationPermission() && !geofencesToAdd.isEmpty()) {
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();


            builder.setInitialTrigger(0);
            // Every geofence from the last reload goes in one request. Transitions reach
            // GeofenceBroadcastReceiver through the cached PendingIntent, and the result goes to
            // addCallback.
            builder.addGeofences(geofencesToAdd);

            LocationServices.GeofencingApi.addGeofences(getGoogleApiClient(), builder.build(),
                    getGeofencePendingIntent()).setResultCallback(addCallback);

        } else {
            resetState();
        }
    }

    /**
     * The campaign is saved in one transaction, together with its group and, for an unnamed group,
     * its single zone. If any step throws, the error is logged and nothing is kept. When
     * notifyListeners is true, the event is also posted to the main thread before saving and does
     * not wait for the save.
     */
    void addGeofence(boolean notifyListeners, long rd, String sm
            ,int si,String sd,String iu, boolean sbp, int c_id, String ct, boolean geofenced,
                     int gv,long gf,long gt,long gr,long gs,long mt,
                     boolean bh,String gg,double lat,double lng,
                     int rad,String ib) {

        if(rd==0){
            // A missing receive time becomes now, in milliseconds like the value it replaces.
            rd =  System.currentTimeMillis();
        }
        if (notifyListeners) {

            // Posted to the main thread before saving starts, so listeners may run before the row
            // exists.
            new Handler(Looper.getMainLooper()).post(new GeofenceEventTask(this, c_id, sm, si, sd, iu, sbp, ct,gf,gt,gr,gs,mt, bh, gg, lat, lng,rad, ib));
        }


        /*SAVE THE CAMPAIGN */
        SQLiteOpenHelper openHelper = null;

        SQLiteDatabase db = null;

        try {

            openHelper = new MmmDatabaseHelper(context);
            db = openHelper.getWritableDatabase();

            db.beginTransaction();
            long geofenceGroupId = 0;

            boolean generateAlias;

            if(gg==null||gg.length()==0){
                generateAlias=true;

            } else
                generateAlias=false;
            if(generateAlias){
                // An unnamed campaign gets its own group, for example "sgf_42" for campaign 42.
                gg = "sgf_"+c_id;
            }


            Cursor cursorId = db.query("geofencegroups", new String[]{"gg_id"}, "gg = ?" ,
                    new String[]{gg}, null, null, null);

            if (cursorId.moveToFirst()) {
                geofenceGroupId = cursorId.getLong(0);
            }
            closeCursor(cursorId);

            if (geofenceGroupId == 0) {
                ContentValues val = new ContentValues(1);
                val.put("gg",gg);

                // insert returns -1 on failure. The campaign row below is then skipped, though the
                // transaction still commits.
                geofenceGroupId = db.insert("geofencegroups", null, val);

                if (geofenceGroupId == -1) {
                    Log.e("MMM_LIBRARY", "Error inserting geofencegroup");
                }

            }

            if(generateAlias)
            {
                JSONArray geofenceZones = new JSONArray();
                JSONObject geofenceZone = new JSONObject();
                geofenceZone.put("lat",lat);
                geofenceZone.put("lng",lng);
                geofenceZone.put("rad",rad);
                geofenceZone.put("name","");
                if(ib == null){
                    ib="";
                }
                geofenceZone.put("ib",ib);
                geofenceZones.put(geofenceZone);
                // The single zone replaces any zones already in this alias group.
                storeGeofenceZones(gg,geofenceZones,db);
            }


            // Only a positive group id gets a campaign row.
            if (geofenceGroupId > 0) {

                ContentValues cv = new ContentValues();

                cv.put("c_id", c_id);

                if (null == ct) {
                    ct = "";
                }

                cv.put("ct", ct);

                if (null == sm) {
                    sm = "";
                }
                cv.put("sm", sm);

                cv.put("si", si);

                if (null == sd) {
                    sd = "";
                }
                cv.put("sd", sd);

                if(null==iu){
                    iu="";
                }

                cv.put("iu", iu);
                int flag;
                if(sbp){
                    flag = 1;
                }else {
                    flag = 0;
                }

                cv.put("sbp", flag);

                cv.put("gv", gv);

                cv.put("gg_id", geofenceGroupId);
                // gf and gt arrive in milliseconds and are stored in seconds, for example
                // 1500000123456 becomes 1500000123. gr, gs and mt are stored as given.
                cv.put("gf", (long) (gf / 1e3));
                cv.put("gt", (long) (gt / 1e3));
                cv.put("gr", gr);
                cv.put("gs", gs);
                cv.put("mt", mt);

                if(bh){
                    flag = 1;
                }else {
                    flag = 0;
                }

                cv.put("bh", flag);

                // rd is stored in seconds like gf and gt.
                cv.put("rd", (long) (rd / 1e3));

                // REPLACE on c_id, so a re-sent campaign overwrites its earlier row.
                long inserted = db.insertWithOnConflict("geofencecampaigns", null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);


                if (inserted > 0) {
                } else {
                    Log.e("MMM_LIBRARY", "Error inserting geofence campaign");
                }

            }

            db.setTransactionSuccessful();
        } catch(Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        } finally {

            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) { }
            }

            if (openHelper != null)
            {
                try
                {
                    openHelper.close();
                } catch (Exception ignored) { }
            }

        }
    }

    /**
     * Spaces become underscores and the text is lower-cased in the default locale, so "Store A"
     * gives "gf_store_a".
     */
    String getGeofenceGroupKey(String name) {
        return "gf_" + name.replace(' ', '_').toLowerCase(Locale.getDefault());
    }

    void startRegistration(String token, boolean valid) {
        // RegistrationTask runs the check-in on the shared pool.
        BackgroundExecutor.execute(new RegistrationTask(this, token, valid));
    }

    /**
     * This acts only when the contentManagerSet flag is set. Location updates need both the
     * preference and the permission. REMOVE and REMOVE_THEN_ADD both begin with removal, and NONE does nothing.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (contentManagerSet){
            if (MmmPreferences.getTrackSignificantLocationUpdates(context))
            {
                if (hasLocationPermission())
                {
                    // This manager is the listener, so updates arrive in onLocationChanged.
                    LocationServices.FusedLocationApi.requestLocationUpdates(getGoogleApiClient(),
                            getLocationRequest(), this);
                }
            }

            // NONE does nothing, and removal comes before any addition.
            switch (state) {
                case REMOVE:
                case REMOVE_THEN_ADD:
                    removeGeofences();
                    break;

                case ADD:
                    registerGeofences();
                    break;
            }

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result ) {

    }

    @Override
    public void onUpdateFinished(UpdateResult result)
    {

    }

    @Override
    public void onAllUpdatesFinished(ContentUpdateResult result)
    {

        // paused is used as forceReload.
        applyContentUpdate(result,paused);

    }

    @Override
    public void onContentUpdated(UpdateResult result, String url) {

    }

    @Override
    public void onContentFailed(UpdateResult result, String url) {

    }

    /**
     * A plain insert. An existing hash breaks the primary key, insert returns -1 and the earlier
     * time stays.
     */
    void recordDuplicatePush(String pushHash,long currentTime){

        SQLiteOpenHelper openHelper = null;
        try {
            openHelper = new MmmDatabaseHelper(context);
            SQLiteDatabase db = openHelper.getWritableDatabase();
            ContentValues val = new ContentValues();
            val.put("pushHash", pushHash);
            val.put("pushTime", currentTime);
            db.insert("duplicates", null, val);
        } catch(Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        }finally {
            if (openHelper != null)
            {
                try
                {
                    openHelper.close();
                } catch (Exception ignored) { }
            }
        }
    }

    static int toMicroDegrees(double coordinate) {
        // Truncates toward zero, so 48.8566 gives 48856600 and -0.1278 gives -127800.
        return (int) (coordinate * 1e6);
    }

    static double fromMicroDegrees(int coordinate) {
        // Inverse of toMicroDegrees, so 48856600 gives 48.8566.
        return coordinate / 1e6;
    }

    /**
     * refresh clears the flag before starting the background sync, so one request leads to one
     * sync.
     */
    boolean fetchRequested = false;

    /**
     * A valid token is kept for later check-ins. The check-in itself runs on the background pool.
     */
    void registerToken(String token, boolean valid) {
        // Only a valid token is stored. An empty unregister token leaves the stored one in place.
        if (valid) {
            MmmPreferences.setToken(context, token);
        }
        startRegistration(token, valid);
    }

    /**
     * Re-applies the enabled setting and reloads the regions. After a background fetch request the
     * inbox and geofences are synced as well.
     */
    public void refresh(boolean silence) {
        // The enabled setting is applied first, so registration or unregistration starts before
        // the region update.
        applyEnabledSetting();
        if (fetchRequested) {
            fetchRequested = false;
            startBackgroundWork();
        }
        updateRegions(silence);
    }

    /**
     * The app calls start only once, at its own start, and stop at every activity stop; so a
     * started activity makes the manager active again.
     */
    public void onActivityStarted() {
        paused = false;
        active = true;
    }

    public void onActivityStopped() {
        // Only paused is set. active is cleared by stop.
        paused = true;
    }
}
