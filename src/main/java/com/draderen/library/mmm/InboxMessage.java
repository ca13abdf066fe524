/*
 * Serializable record of one inbox entry. Its public mutable fields start at null, zero or false.
 * A static helper deletes a stored entry by campaign code from the pullcampaignsinbox table, using
 * a database helper opened and closed within that single call.
 */
package com.draderen.library.mmm;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.Serializable;

public class InboxMessage implements Serializable {
    public int campaignId = 0;
    public String title = null;
    public String campaignTitle = null;
    public String textContent = null;
    public String imageUrl = null;
    public boolean showBigPic = false;
    public String coupon = null;
    public int screenId = 0;

    public  String screenData = null;
    public  long receivedTimestamp = 0;
    public  long startTimestamp = 0;
    public  long validityTimestamp = 0;

    public String category = null;
    public String payload = null;
    public String deepLink = null;
    public String sender = null;
    public String locale = null;
    public String region = null;
    public String language = null;
    public String extra = null;
    public String campaignTag = null;

    /**
     * Deletes the message with the given campaign code from the inbox if it exists
     *
     * @return true if message has been deleted successfully, false otherwise
     */
    public static boolean deleteFromInbox(int campaignCode) {
        // Stays true unless an exception is thrown. Deleting a code that has no matching row
        // therefore still returns true, because the count of deleted rows is never read.
        boolean res = true;

        SQLiteOpenHelper mmmManagerDatabase = null;
        try {
            // A new helper is built on each call from the manager singleton's context, so no
            // connection is kept between calls. A failure here, including one from getInstance, is
            // caught below and returns false.
            mmmManagerDatabase = new MmmManager.MmmDatabaseHelper(MmmManager.getInstance().getContext());
            SQLiteDatabase db =  mmmManagerDatabase.getWritableDatabase();
            // The campaign code is bound as a string argument and matched against p_id.
            db.delete("pullcampaignsinbox", "p_id = ?", new String[] { String.valueOf(campaignCode)});
        } catch (Exception e) {
            Log.e("MMM_LIBRARY", "MMMDatabaseHelper", e);
            res = false;
        } finally {
            if (mmmManagerDatabase != null) {
                try {
                    // Any failure while closing is swallowed, so it cannot change the result
                    // already decided.
                    mmmManagerDatabase.close();
                } catch (Exception e) {}
            }
        }

        return res;
    }
}
