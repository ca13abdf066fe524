package com.draderen.library.mmm;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.draderen.library.lottusse.ContentManager;
import com.draderen.library.lottusse.ContentUpdateResult;
import com.draderen.library.lottusse.UpdateListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MmmManager implements UpdateListener,
        com.google.android.gms.common.api.d_2.b_2, com.google.android.gms.common.api.d_2.c_2,
        com.google.android.gms.location.f_2
{

    List<CampaignListener> checkins = new ArrayList<>();

    private Map<String, String> extras = new HashMap<String, String>();

    private LocationRequest locationRequest;

    private boolean connected = false;
    private boolean geofenceUpdating = false;


    private ContentManager listener;

    Context context;

    boolean paused = false;
    boolean resumed = false;

    private boolean active = false;

    private com.google.android.gms.common.api.h<Status>
            removeCallback = new RegionMonitorStopCallback(this);

    static class BackgroundExecutor
    {
        /**
         * A single cached pool is shared by all instances, and idle threads are reused.
         */
        private static Executor executor = Executors.newCachedThreadPool();

        public static void execute(Runnable runnable)
        {
            executor.execute(runnable);
        }
    }

    public enum GeofenceAction
    {
        NONE,
        ADD,
        REMOVE,
        REMOVE_THEN_ADD
    }

    void addGeofence(
            long id,
            String message,
            int priority,
            String title,
            String bigPictureUrl,
            boolean showBigPicture,
            int imageOrientation,
            String contentType,
            boolean removeButton,
            int paddingBottom,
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

        insertGeofence(
                true,
                id,
                message,
                priority,
                title,
                bigPictureUrl,
                showBigPicture,
                imageOrientation,
                contentType,
                removeButton,
                paddingBottom,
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

        // The new campaign is stored first so that the silent sync sees it.
        updateRegions(true);
    }

    void removeRegion(ContentUpdateResult result, boolean shouldWarnIfFetchWasNotExecuted) {
        // Geofences are updated before expired campaigns are purged.
        updateGeofences(result, shouldWarnIfFetchWasNotExecuted);
        purgeExpiredCampaigns();
    }

    void storeGeofenceZones(String geofenceGroup, JSONArray zones, SQLiteDatabase db) throws JSONException
    {
        if (zones != null)
        {
            Cursor groupCursor = db.query("geofencegroups", new String[] { "gg_id" }, "gg = ?", new String[] { geofenceGroup }, null, null, null);

            // An unknown group stores nothing and leaves its existing zones in place.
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

                    // Coordinates are stored in scaled form and read back with getInt and
                    // fromScaled.
                    cv.put("lat", toScaled(item.optDouble("lat", 0)));
                    cv.put("lng", toScaled(item.optDouble("lng", 0)));
                    // A fractional radius is truncated toward zero.
                    cv.put("rad", (int) item.optDouble("rad", 0));
                    cv.put("gg_id", groupId);

                    // optString returns "" for a missing key, so absent name and ib are stored as
                    // empty strings.
                    if (item.optString("name") != null)
                    {
                        name = item.optString("name");
                    }

                    if (item.optString("ib") != null)
                    {
                        customTag = item.optString("ib");
                    }

                    // The zone schedule is kept as JSON text, or "" when absent. triggerGeofence
                    // treats "" as no schedule.
                    if (item.optJSONObject("bh") != null)
                    {
                        String scheduleJson = item.optJSONObject("bh").toString();

                        if (scheduleJson != null)
                        {
                            schedule = scheduleJson;
                        }
                    }

                    cv.put("n", name);
                    cv.put("ib", customTag);
                    cv.put("bh", schedule);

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
    void saveLocationIfMoved(com.google.android.gms.location.b_2 event)
    {
        MmmDatabaseHelper helper = null;

        try
        {
            helper = new MmmDatabaseHelper(context);

            SQLiteDatabase db = helper.getReadableDatabase();

            // The region id is parsed as an int. A non-numeric id throws, and the catch below only
            // logs it.
            int regionId = Integer.parseInt(event.m());

            Cursor mCursor = db.query("geofencezones", new String[] {
                    "lat",
                    "lng",
                    "rad"
            },
                    "ri = ?", new String[] {String.valueOf(regionId)}, null, null, null);

            if (mCursor.moveToFirst())
            {
                double latitude = fromScaled(mCursor.getInt(mCursor.getColumnIndex("lat")));
                double longitude = fromScaled(mCursor.getInt(mCursor.getColumnIndex("lng")));
                int rad = mCursor.getInt(mCursor.getColumnIndex("rad"));

                Location geofenceLocation = new Location("");
                geofenceLocation.setLatitude(latitude);
                geofenceLocation.setLongitude(longitude);

                Location currentLocation = new Location("");
                currentLocation.setLatitude(MmmPreferences.getLocationLatitude(context));
                currentLocation.setLongitude(MmmPreferences.getLocationLongitude(context));

                // The distance is in metres and the radius is compared as metres. The zone centre
                // replaces the stored location only when the stored point lies outside the zone.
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

        // geofenceUpdating takes the silence flag only when a sync is started. Without a listener
        // it is cleared and expired campaigns are purged directly.
        if (listener != null) {
            geofenceUpdating = silence;
            this.listener.syncInBackground();
        } else {
            geofenceUpdating = false;
            purgeExpiredCampaigns();
        }
    }

    void handleGeofenceEvents(List<com.google.android.gms.location.b_2> geofenceList)
    {
        for (com.google.android.gms.location.b_2 event : geofenceList)
        {
            Log.d("MMM_LIBRARY", "Did enter in geofence with id: " + event.m());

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
        // active is set before anything else, because triggerGeofence reads it to choose between
        // foreground and local notification.
        active = true;
        if (connected)
        {
            // 0: Google Play services available
            if (com.google.android.gms.common.e_2.f(this.context) == 0) {
                // This is reached only when connected is set and the services check returned 0.
                if (!getGoogleApiClient().c()) {
                    getGoogleApiClient().a();
                }
            }
        }

        // resumed is set on every start, even when the client calls above were skipped.
        resumed = true;
        syncRegistration();
    }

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

            // A day with no key gives an empty string and means out of schedule.
            String ranges = schedule.optString(scheduleDay);

            if (ranges == null || ranges.length() == 0)
            {
                return false;
            }

            // The format is comma-separated "HH:MM-HH:MM" ranges, for example "09:00-13:30,
            // 16:00-20:00". 09:00 is 540 and 13:30 is 810 minutes.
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

                // Both ends are inclusive. A range matches only when start ≤ now ≤ end, so it
                // cannot span midnight.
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

        // This is reached only through the catch, for example a range without "-" or ":" or with a
        // non-numeric hour.
        return true;
    }

    void triggerGeofence(com.google.android.gms.location.b_2 event)
    {
        MmmDatabaseHelper helper = null;
        SQLiteDatabase db = null;

        try
        {
            helper = new MmmDatabaseHelper(context);

            db = helper.getWritableDatabase();

            db.beginTransaction();

            // A null event queries region 0.
            int regionId = 0;

            if (event != null)
            {
                regionId = Integer.parseInt(event.m());
            }

            // All timing here is in whole seconds. The query compares gf and gt with this value,
            // and the silence and repeat windows are also measured in seconds.
            long currentTimestamp = (long) (System.currentTimeMillis() / 1000d);

            String query = "SELECT c.`c_id` as ci, c.`ct` as ct, c.`sm` as sm, c.`si` as si, c.`sd` as sd, c.`iu` as iu, c.`sbp` as sbp, c.`gv` as gv, g.`gg` as gg, c.`gf` as gf, c.`gt` as gt, c.`gr` as gr, c.`gs` as gs, c.`mt` as mt, c.`bh` as bhb, f.`lat` as lat, f.`lng` as lng, f.`rad` as rad, f.`ib` as ib, f.`bh` as bhs FROM geofencecampaigns as c, geofencegroups as g, geofencezones as f WHERE c.`gg_id` = g.`gg_id` AND c.`gg_id` = f.`gg_id` AND f.`ri` = ? AND c.`gf` < ? AND c.`gt` > ? ORDER BY c.`gt` ASC";

            // The region id binds to f.ri. The same timestamp is bound twice, for gf < now and gt
            // > now, so only campaigns strictly inside their period match. Rows come back with the
            // soonest-ending campaign first.
            Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(regionId), String.valueOf(currentTimestamp), String.valueOf(currentTimestamp) });

            while (cursor.moveToNext())
            {
                // Only campaigns flagged bhb=1 consult the zone schedule. An empty schedule string
                // leaves the campaign in schedule.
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

                int priority = cursor.getInt(cursor.getColumnIndex("si"));
                String title = cursor.getString(cursor.getColumnIndex("sd"));
                String bigPictureUrl = cursor.getString(cursor.getColumnIndex("iu"));
                boolean bigPicture = cursor.getInt(cursor.getColumnIndex("sbp")) == 1;
                long gr = cursor.getInt(cursor.getColumnIndex("gr"));
                long gs = cursor.getInt(cursor.getColumnIndex("gs"));
                long mt = cursor.getInt(cursor.getColumnIndex("mt"));
                String gg = cursor.getString(cursor.getColumnIndex("gg"));
                // gf and gt are stored in seconds and converted to milliseconds only for the
                // notifier.
                long gf = cursor.getLong(cursor.getColumnIndex("gf")) * 1000;
                long gt = cursor.getLong(cursor.getColumnIndex("gt")) * 1000;
                double latitude = fromScaled(cursor.getInt(cursor.getColumnIndex("lat")));
                double longitude = fromScaled(cursor.getInt(cursor.getColumnIndex("lng")));
                int radius = cursor.getInt(cursor.getColumnIndex("rad"));
                String customTag = cursor.getString(cursor.getColumnIndex("ib"));

                // rt is 1 when the zone has a custom tag and 2 otherwise.
                int rt = 2;

                if (customTag != null && customTag.length() > 0)
                {
                    rt = 1;
                }

                // The stored waiting time applies only when the campaign has no gs of its own.
                long delta = (MmmPreferences.getGeofenceWaitingTimeToRepeatCampaign(getContext()));

                if (gs > 0)
                {
                    delta = gs;
                }

                // The repeat window falls back to the silence time, so with gr unset only the
                // silence rule applies in practice.
                long deltaForMax = delta;

                if (gr > 0)
                {
                    deltaForMax = gr;
                }

                // Skip while inside the silence time, or inside the repeat window once mt triggers were reached
                long mtTriggers = MmmPreferences.getLastGeofenceTriggerCount(getContext(), ci);
                long latestCampaignTime = currentTimestamp - MmmPreferences.getLastGeofenceTriggeredPushTimestamp(getContext(), ci);

                // Skip when the last trigger is within delta seconds, or within the repeat window
                // once mt triggers have been counted. For example, with gs=60, gr=3600 and mt=3, a
                // trigger 120 s after the window start passes and raises the count to 2. A third
                // trigger passes and brings the count to 3, and later ones are skipped until 3600
                // s have gone by. Math.abs makes a stored timestamp in the future count as recent
                // too. An mt of 0 blocks every trigger inside the window.
                if (Math.abs(latestCampaignTime) <= delta || (Math.abs(latestCampaignTime) <= deltaForMax && mt <= mtTriggers))
                {
                    Log.d("MMM_LIBRARY", "Geofence triggered during silence time: " + ci);
                    continue;
                }

                // Outside the repeat window a new window starts; inside it the trigger is counted
                if (Math.abs(latestCampaignTime) > deltaForMax)
                {
                    MmmPreferences.setLastGeofenceTriggeredPushTimestamp(getContext(), ci, currentTimestamp);
                    MmmPreferences.setLastGeofenceTriggerCount(getContext(), ci, 1);
                }
                else
                {
                    MmmPreferences.setLastGeofenceTriggerCount(getContext(), ci, mtTriggers + 1);
                }

                Handler handler = new Handler(Looper.getMainLooper());
                // This is posted for every campaign that passes the checks, silent or not, before
                // the notification is chosen.
                handler.post(new GeofenceTriggeredNotifier(this, ci, message, priority, title, bigPictureUrl, bigPicture, ct, gf, gt, gr, gs, mt, bh, gg, latitude, longitude, radius, customTag));

                if (isSilent)
                {
                    handleSilentMessage(priority, title, ci, ct, rt);
                }
                else
                {
                    // While active, notify in the foreground unless local notifications are wanted there too
                    if (active && !MmmPreferences.isPostLocalNotificationWhenPushReceivedInForeground(context))
                    {
                        handler = new Handler(Looper.getMainLooper());
                        handler.post(new ForegroundPushWithCountNotifier(this, ci, message, priority, title, bigPictureUrl, bigPicture, ct, rt));
                    }
                    else
                    {
                        // A notification with an image URL is built on the shared background pool.
                        // Without one it is posted directly, with no image arguments.
                        if (bigPictureUrl != null && bigPictureUrl.length() > 0)
                        {
                            BackgroundExecutor.execute(new RetryPushWithCountRunnable(this, message, priority, title, bigPictureUrl, bigPicture, ci, ct, rt));
                        }
                        else
                        {
                            postNotification(message, priority, title, null, null, bigPicture, ci, ct, rt);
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
}
