/*
 * Tracks geofence campaign data: it deletes rows from the geofencecampaigns SQLite table and works
 * out the last geofence update time from a shared-preference timestamp and the table's newest rd.
 * Each database method opens and closes its own MmmManager.MmmDatabaseHelper, logging and
 * swallowing exceptions. rd is treated as seconds and scaled to milliseconds before it is compared
 * with the stored value.
 */
package com.draderen.library.mmm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.Serializable;

public class GeofenceCampaignStore implements Serializable
{

    /**
     * This is a separate preference file from the inbox store's, so the inbox and geofence
     * last-update timestamps are kept independently.
     */
    private static final String MMM_SHARED_PREFERENCE_KEY = "MMMGeofenceCampaign";

    /**
     * Returns true once the delete has run without throwing, even if no row had that c_id, and
     * false if an exception was logged.
     */
    public static boolean removeGeofenceCampaign(int campaignId) {
        boolean operationResult = false;
        SQLiteOpenHelper mmmDatabaseHelper = null;

        try {
            mmmDatabaseHelper = new MmmManager.MmmDatabaseHelper(MmmManager.getInstance().getContext());
            SQLiteDatabase db = mmmDatabaseHelper.getWritableDatabase();

            db.delete("geofencecampaigns", "c_id = ?", new String[]{String.valueOf(campaignId)});

            operationResult = true;
        } catch (Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        } finally {
            if (mmmDatabaseHelper != null) {
                try {
                    mmmDatabaseHelper.close();
                } catch(Exception e) {
                    //ignored
                }
            }
        }

        return operationResult;
    }

    /**
     * Returns the later of the stored timestamp and the table's max rd times 1000. For example, a
     * stored value of 900,000 and a max rd of 1000 return 1,000,000.
     */
    public static long computeLastGeofenceUpdateTime() {
        long updateTime = 0;

        //the lastUpdateTime is the highest between the preference "lastUpdatedGeofencesMessageTimestamp" and the highest rd of the geofences DB rows
        long preferenceUpdatedTime = getLastUpdatedGeofenceTimestamp();

        if (preferenceUpdatedTime == 0) {
            //set default interval: now - 1 year
            preferenceUpdatedTime = System.currentTimeMillis()-31536000000L;
            // The default of 31,536,000,000 ms is persisted so later calls see a non-zero stored
            // value. Unlike the inbox store, this branch sets no first-request flag.
            setLastUpdatedGeofenceTimestamp(preferenceUpdatedTime);
        }

        long databaseUpdatedTime = 0;
        int maxRd = 0;


        SQLiteOpenHelper mmmDatabaseHelper = null;

        try {
            mmmDatabaseHelper = new MmmManager.MmmDatabaseHelper(MmmManager.getInstance().getContext());
            SQLiteDatabase db = mmmDatabaseHelper.getReadableDatabase();

            //retrieve max rd value of the geofence campaigns table
            int currentRd = 0;
            Cursor c = db.rawQuery("SELECT MAX(rd) as max_rd FROM geofencecampaigns", null);
            while (c.moveToNext()) {
                currentRd = c.getInt(c.getColumnIndex("max_rd"));
                if (maxRd < currentRd) {
                    maxRd = currentRd;
                }
            }
            MmmManager.closeCursor(c);

        } catch (Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
        } finally {
            if (mmmDatabaseHelper != null) {
                try {
                    mmmDatabaseHelper.close();
                } catch (Exception e) {
                }
            }
        }

        // maxRd stays 0 if the query threw, leaving the stored or default timestamp as the result.
        databaseUpdatedTime = maxRd * 1000L;

        updateTime = Math.max(databaseUpdatedTime, preferenceUpdatedTime);

        return  updateTime;
    }

    public static void setLastUpdatedGeofenceTimestamp(long timestamp) {
        //keep timestamp and set as last update
        saveLastUpdatedGeofenceTimestamp(timestamp);
    }

    public static long getLastUpdatedGeofenceTimestamp() {
        long timestamp = 0;

        SharedPreferences sharedPref = MmmManager.getInstance().getContext().getSharedPreferences(MMM_SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        timestamp = sharedPref.getLong("lastUpdatedGeofencesMessageTimestamp", 0);

        return timestamp;
    }

    /**
     * commit() writes synchronously, blocking until the preference file is updated.
     */
    public static void saveLastUpdatedGeofenceTimestamp(long timestamp) {
        SharedPreferences sharedPref = MmmManager.getInstance().getContext().getSharedPreferences(MMM_SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("lastUpdatedGeofencesMessageTimestamp", timestamp);
        editor.commit();
    }


}
