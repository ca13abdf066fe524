package com.draderen.library.mmm;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.draderen.library.lottusse.ContentUpdateResult;
import com.draderen.library.lottusse.UpdateListener;
import com.draderen.library.lottusse.UpdateResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MmmManager implements
        UpdateListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener

{

	List<CampaignListener> checkins = new ArrayList<CampaignListener>();
	private boolean geofenceUpdating = false;

	private boolean connected = false;
	private boolean registered = false;

	private Map<String, String> extras = new HashMap<>();

	private boolean paused = false;
	boolean refreshing = false;

	Context context;

	/**
	 * This is the geofence work to perform once the API client connects. onConnected acts on it.
	 */
	private GeofenceAction state = GeofenceAction.NONE;
	private ArrayList<Geofence> geofenceList;
	private ResultCallback<Status> addCallback = new RegionMonitorStartCallback(this);

	public static enum GeofenceAction
    {
        NONE,
        ADD,
        REMOVE,
        REMOVE_THEN_ADD
    }

	/**
	 * This is one cached pool shared by all managers. It reuses idle threads and adds new ones
	 * without limit.
	 */
	static class BackgroundExecutor
    {
        private static Executor executor = Executors.newCachedThreadPool();

        public static void execute(Runnable runnable)
        {
            executor.execute(runnable);
        }
    }

	static class MmmDatabaseHelper extends SQLiteOpenHelper
    {

        private Context context;

        /**
         * Each caller opens its own helper on "mmmdb.sqlite" at schema version 7 and closes it
         * when done.
         */
        public MmmDatabaseHelper(Context context)
        {
           super(context, "mmmdb.sqlite", null, 7);

            this.context = context;
        }

        /**
         * This builds the version 7 schema in one step. It must end up with the same tables and
         * columns that onUpgrade produces from any older version.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            final String CREATE_DUPLICATES_TABLE =
                    "CREATE TABLE IF NOT EXISTS duplicates (pushHash VARCHAR(40) PRIMARY KEY," +
                    "pushTime INTEGER);";
            db.execSQL(CREATE_DUPLICATES_TABLE);

            final String CREATE_TABLE_GEOFENCE_GROUPS =
                    "CREATE TABLE geofencegroups (\n" +
                            "gg_id INTEGER  PRIMARY KEY AUTOINCREMENT DEFAULT NULL,\n" +
                            "gg TEXT DEFAULT NULL);";
            db.execSQL(CREATE_TABLE_GEOFENCE_GROUPS);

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

            // A zone with the same lat, lng, rad and group can be stored only once.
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

            // The cases have no breaks, so a database at version N runs its own step and every
            // later one, up to version 7. A new version needs its case added at the end, with
            // onCreate changed to match.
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
                    // rawQuery does not run the statement until the cursor is read, so moveToFirst
                    // is what applies the update. Every row gets vd = rd plus the configured
                    // offset, for example rd 1000 and offset 86400 give vd 87400.
                    Cursor c = db.rawQuery(UPDATE_CAMPAIGNS, null);
                    c.moveToFirst();
                    c.close();


                    //geofence rd
                    final String ADD_GEOFENCE_RD = "ALTER TABLE geofencecampaigns ADD COLUMN rd INTEGER DEFAULT 0;";
                    db.execSQL(ADD_GEOFENCE_RD);


                    // This creates the table without iu, sbp and ct, because cases 4 and 6 add
                    // those columns next. Adding them here would make those later ALTER statements
                    // fail with a duplicate column.
                    final String CREATE_TABLE_PUSH_CAMPAIGN_IB =
                            "CREATE TABLE IF NOT EXISTS pushcampaignsinbox (\n" +
                                    " c_id INTEGER  PRIMARY KEY,\n" +
                                    " si INTEGER default 0,\n" +
                                    " sd TEXT default null,\n" +
                                    " sm TEXT default null,\n" +
                                    " rd INTEGER default 0,\n" +
                                    " vd INTEGER default 0);";
                    db.execSQL(CREATE_TABLE_PUSH_CAMPAIGN_IB);

                    // This creates the table without dt, lt and ct, because cases 3 and 6 add
                    // those columns later in the same run.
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

                case 5:
                    final String ADD_GEOFENCE_REPEAT = "ALTER TABLE geofencecampaigns ADD COLUMN gr INTEGER DEFAULT 0;";
                    db.execSQL(ADD_GEOFENCE_REPEAT);

                    final String ADD_GEOFENCE_SUSPEND = "ALTER TABLE geofencecampaigns ADD COLUMN gs INTEGER DEFAULT 0;";
                    db.execSQL(ADD_GEOFENCE_SUSPEND);

                    final String ADD_GEOFENCE_MESSAGE_TIME = "ALTER TABLE geofencecampaigns ADD COLUMN mt INTEGER DEFAULT 0;";
                    db.execSQL(ADD_GEOFENCE_MESSAGE_TIME);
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
	 * On API 23 and up, location counts as enabled only if the location mode is not off and either
	 * the fine or the coarse permission is granted. A missing setting leaves the mode at 0, which
	 * is LOCATION_MODE_OFF, so the result is false.
	 */
	static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            boolean permission;
            if((a.f.a.a_2.a(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                ||(a.f.a.a_2.a(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
                permission = true;

            }else
                permission=false;

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF && permission;


        }else if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before API 19, a null or empty list of allowed providers means location is disabled.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Without location permission this does nothing and leaves state unchanged. An empty list
     * resets the state without calling the geofencing API.
     */
    void registerGeofences() {
        if (hasLocationPermission()) {

            if (!geofenceList.isEmpty()) {
                GeofencingRequest.Builder builder = new GeofencingRequest.Builder();


                builder.setInitialTrigger(0);
                builder.addGeofences(geofenceList);

                // The result is handled by addCallback, which is created with this manager.
                LocationServices.GeofencingApi.addGeofences(getGoogleApiClient(), builder.build(),
                        getGeofencePendingIntent()).setResultCallback(addCallback);

            } else {
                resetState();
            }
        }
    }

    /**
     * The campaign is saved in one transaction, together with its group and, for an unnamed group,
     * its single zone. If any step throws, the error is logged and nothing is kept. When started
     * is true, the event is also posted to the main thread before saving and does not wait for the
     * save.
     */
    void addGeofence(boolean started, long rd, String sm
            ,int si,String sd,String iu, boolean sbp, int c_id, String ct, boolean bh12,
                     int gv,long gf,long gt,long gr,long gs,long gm,
                     boolean bh,String gg,double lat,double lng,
                     int rad,String ib) {

        // An rd of 0 means now. It is in milliseconds here and stored below in seconds.
        if(rd==0){
            rd =  System.currentTimeMillis();
        }
        if (started) {

            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new GeofenceEventTask(this, c_id, sm, si, sd, iu, sbp, ct,gf,gt,gr,gs,gm, bh, gg, lat, lng,rad, ib);
            mainHandler.post(myRunnable);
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

            // A null or empty group name gets the alias "sgf_" plus the campaign id, for example
            // c_id 42 gives "sgf_42". That way each campaign without a group has its own group.
            if(gg==null||gg.length()==0){
                generateAlias=true;

            } else
                generateAlias=false;
            if(generateAlias){
                gg = "sgf_"+c_id;
            }


            Cursor cursorId = db.query("geofencegroups", new String[]{"gg_id"}, "gg = ?" ,
                    new String[]{gg}, null, null, null);

            if (cursorId.moveToFirst()) {
                geofenceGroupId = cursorId.getLong(0);
            }
            closeCursor(cursorId);

            // A geofenceGroupId still at 0 means no row matched the name, so the group is created.
            if (geofenceGroupId == 0) {
                ContentValues val = new ContentValues(1);
                val.put("gg",gg);

                geofenceGroupId = db.insert("geofencegroups", null, val);

                if (geofenceGroupId == 0) {
                    Log.e("MMM_LIBRARY", "Error inserting geofencegroup");
                }

            }

            // Only generated groups get their zone from these arguments. A null ib is stored as
            // "", and the zone name is always "".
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
                storeGeofenceZones(gg,geofenceZones,db);
            }


            // The campaign row is written only when the group id is positive.
            if (geofenceGroupId > 0) {

                ContentValues cv = new ContentValues();

                cv.put("c_id", c_id);

                // Null text fields are stored as "" so they do not fall back to the column
                // defaults.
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
                int integerCheckin;
                if(sbp){
                    integerCheckin = 1;
                }else {
                    integerCheckin = 0;
                }

                cv.put("sbp", integerCheckin);

                cv.put("gv", gv);

                cv.put("gg_id", geofenceGroupId);
                // gf and gt arrive in milliseconds and are stored in seconds, for example
                // 1500000123456 becomes 1500000123. gr, gs and gm are stored as given.
                cv.put("gf", (long) (gf / 1e3));
                cv.put("gt", (long) (gt / 1e3));
                cv.put("gr", gr);
                cv.put("gs", gs);
                cv.put("mt", gm);

                if(bh){
                    integerCheckin = 1;
                }else {
                    integerCheckin = 0;
                }

                cv.put("bh", integerCheckin);

                cv.put("rd", (long) (rd / 1e3));

                // A campaign with the same c_id replaces the earlier row, so calling this again
                // updates the campaign rather than duplicating it.
                long inserted = db.insertWithOnConflict("geofencecampaigns", null, cv,
                        SQLiteDatabase.CONFLICT_REPLACE);


                if (inserted > 0) {
                } else {
                    Log.e("MMM_LIBRARY", "Error inserting geofence campaign");
                }

            }

            // Without this call, endTransaction in the finally block rolls back every write above.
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
     * Spaces become underscores and the result is lowercased with the device locale, for example
     * "Main Area" gives "gf_main_area". A null name throws.
     */
    String getGeofenceGroupKey(String name) {
        return "gf_" + name.replace(' ', '_').toLowerCase(Locale.getDefault());
    }

    /**
     * The task runs on the shared background pool, so this returns before registration is done.
     */
    void startRegistration(String url, boolean inPause) {
        BackgroundExecutor.execute(new RegistrationTask(this, url, inPause));
    }

    /**
     * This acts only when the connected flag is set. Location updates need both the preference and
     * the permission. REMOVE and REMOVE_THEN_ADD both begin with removal, and NONE does nothing.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (connected){
            if (MmmPreferences.getTrackSignificantLocationUpdates(context))
            {
                if (hasLocationPermission())
                {
                    LocationServices.FusedLocationApi.requestLocationUpdates(getGoogleApiClient(),
                            getLocationRequest(), this);
                }
            }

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
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult r ) {

    }

    @Override
    public void onUpdateFinished(UpdateResult result)
    {

    }

    @Override
    public void onAllUpdatesFinished(ContentUpdateResult result)
    {

        // The current paused flag is passed along with the result.
        handleAllUpdatesFinished(result,paused);

    }

    @Override
    public void onContentUpdated(UpdateResult result, String url) {

    }

    @Override
    public void onContentFailed(UpdateResult result, String url) {

    }

    /**
     * pushHash is the primary key, so recording the same hash again fails the insert.
     * SQLiteDatabase.insert returns -1 for that rather than throwing, so the first pushTime is
     * kept.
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

    /**
     * This truncates toward zero, for example 40.4167759 gives 40416775. Values within plus or
     * minus 180 degrees fit in an int.
     */
    static int toMicroDegrees(double coordinate) {
        return (int) (coordinate * 1e6);
    }

    /**
     * This is the reverse of toMicroDegrees, for example 40416775 gives 40.416775.
     */
    static double fromMicroDegrees(int coordinate) {
        return coordinate / 1e6;
    }
}
