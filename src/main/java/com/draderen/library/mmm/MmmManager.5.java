package com.draderen.library.mmm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.messaging.RemoteMessage;
import com.draderen.library.lottusse.ContentUpdateResult;
import com.draderen.library.lottusse.StructuredContent;
import com.draderen.library.lottusse.UpdateListener;
import com.draderen.library.lottusse.UpdateResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Central manager of the library: receives push messages, posts notifications and keeps geofence groups up to date.
 */
@SuppressWarnings("deprecation")
public class MmmManager implements UpdateListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public enum GeofenceAction {
        NONE,
        ADD,
        REMOVE,
        REMOVE_THEN_ADD
    }

    static class BackgroundExecutor {

        /**
         * A cached pool grows a thread per concurrent task and reuses idle ones, so concurrent
         * downloads are not queued behind each other.
         */
        private static Executor executor = Executors.newCachedThreadPool();

        public static void execute(Runnable r) {
            executor.execute(r);
        }

    }

    List<CampaignListener> checkins = new ArrayList<CampaignListener>();
    private List<Object> pending = new ArrayList<Object>();
    private Map<String, String> extras = new HashMap<String, String>();

    Context context;

    private boolean connected = false;
    private boolean geofenceUpdating = false;
    private long lastUpdateTime = 0;

    boolean paused = false;

    private com.draderen.library.lottusse.ContentManager listener;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private PendingIntent pendingIntent;

    private boolean active = false;

    private ResultCallback<Status> removeCallback = new RegionMonitorStopCallback(this);

    private SparseArray<Class<?>> activityClasses;

    /**
     * Handles a received push message: parses its data, drops a message already received in the last 24 hours,
     * and then posts a notification, stores a geofence or runs the silent action it carries.
     * @param message The received push message
     */
    public void handlePushMessage(RemoteMessage message) {
        if (message != null && message.getData() != null) {
            String shortMessage = null;
            int screenId = 0;
            String screenData = "";
            boolean showBigPic = false;
            String thumbUrl = null;
            int campaignId = 0;
            boolean silent = false;
            boolean geofenceAction = false;
            int triggersPerInterval = 0;
            long timestamp = 0;
            long fromDate = 0;
            long toDate = 0;
            long retriggerInterval = 0;
            long silenceTime = 0;
            long maxTriggers = 0;
            boolean businesshoursOnly = false;
            String groupId = "";
            double centerLat = 0;
            double centerLng = 0;
            int radius = 0;
            String beacon = "";
            // This local map shadows the extras field, which this method never touches.
            Map<String, String> extras = message.getData();
            String contentType = extras.get("ct");
            if (contentType == null) {
                contentType = "";
            }
            shortMessage = extras.get("sm");
            try {
                // Integer.parseInt and Long.parseLong throw NumberFormatException for a missing
                // key (null), so absent fields keep their defaults. Double.parseDouble throws
                // NullPointerException instead, hence the broader catches on the coordinates.
                screenId = Integer.parseInt(extras.get("si"));
            } catch (Exception e) {
                //Will leave at default in case it's missing with value 0
            }
            // A non-positive screen id is normalised to 0 and its screen data is ignored.
            if (screenId > 0) {
                screenData = extras.get("sd");
                if (screenData == null) {
                    screenData = "";
                }
            } else {
                screenData = "";
                screenId = 0;
            }
            thumbUrl = extras.get("thumb");
            try {
                showBigPic = Integer.parseInt(extras.get("sbp")) == 1;
            } catch (Exception e) {
                //Will leave at default in case it's missing with value false
            }
            try {
                campaignId = Integer.parseInt(extras.get("ci"));
            } catch (Exception e) {
                //Will leave at default in case it's missing with value 0
            }
            try {
                silent = (Integer.parseInt(extras.get("ca")) == 1);
            } catch (Exception e) {
                //Will leave at default in case it's missing with value false
            }
            try {
                triggersPerInterval = Integer.parseInt(extras.get("gv"));
            } catch (NumberFormatException e) {
                //Will leave at default in case it's missing with value 0 (geofence action)
            }
            // A positive "gv" marks a geofence push. The same value is later passed on as the
            // geofence version.
            geofenceAction = (triggersPerInterval > 0);
            try {
                // Seconds in the payload are turned into milliseconds, e.g. 1500 becomes 1500000.
                timestamp = Long.parseLong(extras.get("ts")) * 1000;
            } catch (NumberFormatException e) {

            }
            try {
                fromDate = Long.parseLong(extras.get("gf")) * 1000;
            } catch (NumberFormatException e) {

            }
            try {
                toDate = Long.parseLong(extras.get("gt")) * 1000;
            } catch (NumberFormatException e) {

            }
            try {
                retriggerInterval = Integer.parseInt(extras.get("gr"));
            } catch (NumberFormatException e) {

            }
            try {
                silenceTime = Integer.parseInt(extras.get("gs"));
            } catch (NumberFormatException e) {

            }
            try {
                maxTriggers = Integer.parseInt(extras.get("mt"));
            } catch (NumberFormatException e) {

            }
            try {
                businesshoursOnly = (Integer.parseInt(extras.get("bh")) == 1);
            } catch (NumberFormatException e) {

            }
            groupId = extras.get("gg");
            if (groupId == null) {
                groupId = "";
            }
            try {
                centerLat = Double.parseDouble(extras.get("glat"));
            } catch (Exception e) {

            }
            try {
                centerLng = Double.parseDouble(extras.get("glng"));
            } catch (Exception e) {

            }
            try {
                radius = Integer.parseInt(extras.get("grad"));
            } catch (NumberFormatException e) {

            }
            beacon = extras.get("ib");
            if (beacon == null) {
                beacon = "";
            }

            Log.d("MMM_LIBRARY", "MMM SHORTMESSAGE: " + shortMessage);
            Log.d("MMM_LIBRARY", "MMM SCREEN ID: " + screenId);
            Log.d("MMM_LIBRARY", "MMM SCREEN DATA: " + screenData);
            Log.d("MMM_LIBRARY", "MMM THUMBNAIL: " + thumbUrl);
            Log.d("MMM_LIBRARY", "MMM CAMPAIGN ID: " + campaignId);
            Log.d("MMM_LIBRARY", "MMM IS SILENT: " + silent);
            Log.d("MMM_LIBRARY", "MMM IS GEOFENCED: " + geofenceAction);
            Log.d("MMM_LIBRARY", "MMM GEOFENCING VERSION:  " + triggersPerInterval);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE FROM DATE:  " + fromDate);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE TO DATE:  " + toDate);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE RETRIGGER INTERVAL:  " + retriggerInterval);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE SILENCE TIME:  " + silenceTime);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE MAX TRIGGERS PER INTERVAL:  " + maxTriggers);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE BUSINESS HOURS:  " + businesshoursOnly);
            Log.d("MMM_LIBRARY", "MMM GEOFENCE GROUP:  " + groupId);
            Log.d("MMM_LIBRARY", "MMM SINGLE GEOFENCE LAT:  " + centerLat);
            Log.d("MMM_LIBRARY", "MMM SINGLE GEOFENCE LNG:  " + centerLng);
            Log.d("MMM_LIBRARY", "MMM SINGLE GEOFENCE RAD:  " + radius);
            Log.d("MMM_LIBRARY", "MMM SINGLE GEOFENCE BEACON:  " + beacon);

            // Old entries are purged before the lookup, so the 24-hour comparison below only sees
            // what purgeOldDuplicates keeps.
            purgeOldDuplicates();

            // Only these fields form the duplicate key. Thumbnail, big-picture flag, content type,
            // timestamp and silence are left out, so pushes differing only there count as the
            // same. Changing this string changes every hash, and pushes already recorded will no
            // longer match.
            String toBeHashed = "#" + shortMessage + "#" + screenId + "#" + screenData + "#" + campaignId + "#" + geofenceAction + "#" + fromDate + "#" + toDate + "#" + retriggerInterval + "#" + silenceTime + "#" + maxTriggers + "#" + businesshoursOnly + "#" + groupId + "#" + centerLat + "#" + centerLng + "#" + radius + "#" + beacon;
            String hash = sha1Hex(toBeHashed);

            // Seconds, truncated through double division, e.g. 12345678 ms gives 12345. The same
            // unit must be used by recordPushTimestamp and getPushTime.
            long thisTime = (long) ((double) System.currentTimeMillis() / 1000.0);
            long timeOfPreviousPush = getPushTime(hash);
            if (timeOfPreviousPush == 0) {
                recordPushTimestamp(hash, thisTime);
            } else {
                // 3600 * 24 = 86400 seconds. A repeat inside that window only reaches
                // DuplicatePushNotifier: no inbox row, notification or geofence is made. An older
                // repeat falls through and is handled again, and its stored time is not refreshed
                // here.
                if (timeOfPreviousPush > (thisTime - (3600 * 24))) { //If same push has been received in the last 24 hours
                    new Handler(Looper.getMainLooper()).post(new DuplicatePushNotifier(this, campaignId, shortMessage, screenId, screenData, thumbUrl, showBigPic, contentType));
                    return;
                }
            }

            if (!silent) {
                // While active, and unless the app asked for local notifications in the
                // foreground, the push goes to ForegroundPushNotifier on the main thread instead
                // of the status bar.
                if (active && !MmmPreferences.isPostLocalNotificationWhenPushReceivedInForeground(context)) {
                    new Handler(Looper.getMainLooper()).post(new ForegroundPushNotifier(this, campaignId, shortMessage, screenId, screenData, thumbUrl, showBigPic, contentType));
                } else {
                    //If there is a URL for a big picture to be displayed in the notification, it should be downloaded asynchronously
                    if (thumbUrl != null && thumbUrl.length() > 0) {
                        // The thumbnail work runs on the background pool so this method returns
                        // without waiting on the network.
                        BackgroundExecutor.execute(new DeferredPushRunnable(this, shortMessage, screenId, screenData, thumbUrl, showBigPic, campaignId, contentType));
                    } else {
                        // With no thumbnail there is no bitmap, so the notification gets neither a
                        // large icon nor the big-picture style.
                        postNotification(shortMessage, screenId, screenData, null, null, showBigPic, campaignId, contentType, 0);
                    }
                }
            } else {
                if (geofenceAction) {
                    //Here we use triggersPerInterval as geofence version
                    addGeofence(timestamp, shortMessage, screenId, screenData, thumbUrl, showBigPic, campaignId, contentType, geofenceAction, triggersPerInterval, fromDate, toDate, retriggerInterval, silenceTime, maxTriggers, businesshoursOnly, groupId, centerLat, centerLng, radius, beacon);
                } else {
                    // Silent pushes that are not geofences carry 0 as triggersPerInterval.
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
        // rd and vd are stored in seconds. vd is receipt time plus the inbox store's maximum
        // validity.
        long thisTime = System.currentTimeMillis();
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
            values.put("rd", (long) ((double) thisTime / 1000.0));
            values.put("vd", (long) ((double) (thisTime + maxValidity) / 1000.0));
            // Silent campaigns go to campaignsinbox and others to pushcampaignsinbox. A
            // conflicting row is replaced rather than rejected.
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
     * The campaign is always recorded first, even for control ids whose action does nothing.
     */
    void handleSilentMessage(int screenId, String screenData, int campaignId, String contentType, int triggersPerInterval) {
        Log.d("MMM_LIBRARY", "postSilentNotification: " + campaignId);
        insertCampaignRecord("", screenId, screenData, null, false, campaignId, contentType, true);
        if (screenId == 1002) {
            int itemId = 0;
            try {
                // Unparsable or non-positive screen data leaves the id at 0 and nothing is
                // removed.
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
                // Listeners are notified on the main looper, so their callbacks run on the UI
                // thread.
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
            // Any screen id without a branch above is handed to SilentPushNotifier unchanged.
            new Handler(Looper.getMainLooper()).post(new SilentPushNotifier(this, campaignId, screenId, screenData, contentType, triggersPerInterval));
        }
    }

    Bitmap centerCropBitmap(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;

        // scale so that the bitmap covers the target size and
        // calculate the offset that crops it around its center
        float scaledWidth;
        float scaledHeight;
        int dx = 0;
        int dy = 0;
        // Scales by the larger factor so the bitmap covers the target, then crops the overflow
        // evenly. Example: 400x200 into 160x160 gives xScale 0.4, yScale 0.8, a scaled size of
        // 320x160 and dx = 80.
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
        scaledBitmap.recycle();
        return resultBitmap;
    }

    @SuppressWarnings("deprecation")
    void postNotification(String message, int screenId, String screenData, String thumbUrl, Bitmap bitmap, boolean showBigPicture, int campaignId, String contentType, int triggersPerInterval) {
        Log.d("MMM_LIBRARY", "postNotification: " + campaignId + " Message: " + message);
        // The inbox row is written before the activity is resolved, so it exists even when no
        // notification is posted.
        insertCampaignRecord(message, screenId, screenData, thumbUrl, showBigPicture, campaignId, contentType, false);
        long newId = System.currentTimeMillis();

        String appName = MmmPreferences.getAppName(context);
        String activityName = MmmPreferences.getDefaultActivityToLoad(context);
        Bitmap largeIcon = null;
        Class<?> activityClass = null;
        // A class mapped to the screen id takes precedence over the configured default activity.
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
        // For 1001 the screen data is opened as a URL. A value without "://" gets the http scheme
        // prepended.
        if (screenId == 1001 && screenData != null && screenData.length() > 0) {
            String url = screenData;
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            resultIntent = new Intent(context, activityClass);
            resultIntent.putExtra("mmm.shortmessage", message);
            resultIntent.putExtra("mmm.campaigntitle", contentType);
            resultIntent.putExtra("mmm.triggersource", triggersPerInterval);
            resultIntent.putExtra("mmm.screenid", screenId);
            resultIntent.putExtra("mmm.screendata", screenData);
            resultIntent.putExtra("mmm.thumbnail", thumbUrl);
            resultIntent.putExtra("mmm.showbigpic", showBigPicture);
            resultIntent.putExtra("mmm.campaignid", campaignId);
            // CLEAR_TOP reuses an existing instance of the activity in the task and finishes those
            // above it.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, notifications whose intents match share one
        // PendingIntent. The extras of the newest push overwrite those already posted, so tapping
        // an older notification opens the latest data.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        int defaults = 0;
        if (MmmPreferences.isSoundEnabled(context))
            defaults |= Notification.DEFAULT_SOUND;
        if (MmmPreferences.isVibrationEnabled(context))
            defaults |= Notification.DEFAULT_VIBRATE;
        androidx.core.app.i.d_2 builder = new androidx.core.app.i.d_2(context, MmmPreferences.getApiKey(context))
                .d(MmmPreferences.getIconResourceId(context))
                .c(appName)
                .b(message)
                .d(message)
                .b(defaults)
                .a(MmmPreferences.getLedArgb(context), 1000, 4000)
                .a(newId)
                .a(resultPendingIntent);
        if (bitmap != null) {
            // The large icon is always cropped to 160x160. The uncropped bitmap is kept for the
            // big-picture style.
            largeIcon = centerCropBitmap(bitmap, 160, 160);
            builder.a(largeIcon);
        }
        Notification notification = null;
        if (bitmap != null && showBigPicture) {
            //Rich push notification
            androidx.core.app.i.b_2 style = new androidx.core.app.i.b_2(builder)
                    .b(message)
                    .a(appName)
                    .a(largeIcon)
                    .b(bitmap);
            notification = style.a();
        } else {
            androidx.core.app.i.c_2 style = new androidx.core.app.i.c_2(builder)
                    .a(message)
                    .b(appName);
            notification = style.a();
        }
        notification.flags |= MmmPreferences.isLightEnabled(context) ? Notification.FLAG_SHOW_LIGHTS : 0;
        // Flags are added after building, so the notification is dismissed when tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The campaign id is used as the notification id
        mNotificationManager.notify(campaignId, notification);
    }

    /**
     * Reloads the geofences of every stored geofence group whose content was updated
     * (or, when userData is set, whose content name is known).
     */
    void updateGeofences(ContentUpdateResult result, boolean userData){
        MmmDatabaseHelper mmmDatabaseHelper = null;
        SQLiteDatabase db = null;
        try {
            mmmDatabaseHelper = new MmmDatabaseHelper(context);
            db = mmmDatabaseHelper.getWritableDatabase();
            // All groups are written in one transaction. Any exception skips
            // setTransactionSuccessful, and every group written in this call is rolled back.
            db.beginTransaction();
            // Names are gathered and the cursor closed before storeGeofenceZones writes to the
            // same database.
            List<String> names = new ArrayList<String>();
            Cursor c = db.query("geofencegroups", new String[]{ "gg" }, null,
                    null, null, null, null);
            while (c.moveToNext()) {
                String name = c.getString(0);
                if (name != null && name.length() > 0){
                    names.add(name);
                }
            }
            closeCursor(c);
            if (listener != null) {
                for (String name : names) {
                    UpdateResult resultState = UpdateResult.UPDATED;
                    // A null result means every group is treated as UPDATED and reloaded.
                    if (result != null) {
                        resultState = result.getResultByName(toContentName(name));
                    }
                    // With userData, any state except an unknown content name triggers a reload.
                    // Otherwise only UPDATED does.
                    if ((userData && resultState != UpdateResult.UNKNOWN_CONTENT_NAME_ERROR) || resultState == UpdateResult.UPDATED) {
                        StructuredContent data = listener.getContent(toContentName(name));
                        if (data != null) {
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
        // Cleared even when the update failed, so a later update is never blocked by an earlier
        // error.
        geofenceUpdating = false;
    }

}
