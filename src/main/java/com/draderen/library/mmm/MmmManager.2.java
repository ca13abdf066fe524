package com.draderen.library.mmm;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.google.android.gms.common.api.Status;
import com.draderen.library.lottusse.UpdateListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MmmManager implements UpdateListener, com.google.android.gms.common.api.d_2.b_2,
        com.google.android.gms.common.api.d_2.c_2, com.google.android.gms.location.f_2 {

    public enum GeofenceAction {NONE, ADD, REMOVE, REMOVE_THEN_ADD}

    Context context;
    private Map<String, String> extras = new HashMap<>();

    private boolean registered = false;

    private com.google.android.gms.common.api.h<Status> addCallback = new RegionMonitorStartCallback(this);
    private com.google.android.gms.common.api.h<Status> removeCallback = new RegionMonitorStopCallback(this);
    boolean paused = false;

    /**
     * Fetches inbox messages and geofences in one GET and stores both locally. Returns 0 on
     * success, -3 for a non-200 status, -4 if the body cannot be processed, -5 on timeout, -6 on
     * unknown host or socket failure, -7 for any other exception. Errors are rethrown after
     * cleanup.
     */
    int syncInboxAndGeofences() {
        InputStream is = null;
        ByteArrayOutputStream os = null;
        HttpURLConnection conn = null;

        try {
            String endpoint = registered ? "https://staging.push-backend.example/v1/endpoints/inboxandgeofences"
                    : "https://api.push-backend.example/v1/endpoints/inboxandgeofences";
            String url = endpoint + "?mid=" + MmmPreferences.getDeviceId(context);
            // Sends the stored inbox time as whole seconds, truncated, so 1234567 becomes 1234.
            url += "&last_inbox_timestamp=" + (long)(CampaignInboxStore.computeLastUpdateTime()/1000d);
            // The geofence timestamp is always sent as 0, so the full geofence list comes back on
            // every call. That matches clearing the geofencecampaigns table below before adding
            // the records again.
            url += "&last_geofences_timestamp=" + 0;

            URL call = new URL(url);
            conn = (HttpURLConnection) call.openConnection();
            conn.setInstanceFollowRedirects(true);
            // Only the connect phase is bounded here, to 30 000 ms. A SocketTimeoutException maps
            // to -5.
            conn.setConnectTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);

            conn.setRequestMethod("GET");

            conn.setRequestProperty("Connection", "Keep-Alive");

            conn.connect();
            int responseCode = conn.getResponseCode();

            // Only HTTP 200 is parsed. Redirects were already followed, so this is the final
            // response's status.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                os = new ByteArrayOutputStream();
                copyStream(is, os);
                // Decodes with the platform default charset.
                String response = new String(os.toByteArray());

                // Any failure while processing the response is reported as -4
                try {
                    JSONObject json = new JSONObject(response);


                    JSONArray inboxArray = json.optJSONArray("inbox");
                    // optJSONArray returns null when "inbox" is absent. The length() call then
                    // throws, and the outer catch turns that into -4.
                    final int inboxArrayLength = inboxArray.length();
                    List<InboxMessage> messages = new ArrayList<>();
                    for (int i = 0; i < inboxArrayLength; i++) {
                        JSONObject message = inboxArray.getJSONObject(i);
                        InboxMessage inboxMessage = new InboxMessage();
                        if(message.has("id"))
                            inboxMessage.messageType = Integer.parseInt(message.getString("id"));
                        if(message.has("campaign_title"))
                            inboxMessage.message = message.getString("campaign_title");

                        if(message.has("title"))
                            inboxMessage.title = message.getString("title");
                        if(message.has("text_content"))
                            inboxMessage.url = message.getString("text_content");
                        if(message.has("image_url"))
                            inboxMessage.actionText = message.getString("image_url");
                        if(message.has("show_big_pic"))
                            inboxMessage.read = message.getInt("show_big_pic") == 1;
                        if(message.has("coupon"))
                            inboxMessage.imageUrl = message.getString("coupon");
                        if(message.has("screen_id"))
                            inboxMessage.priority = Integer.parseInt(message.getString("screen_id"));
                        if(message.has("screen_data"))
                            inboxMessage.campaignName = message.getString("screen_data");
                        if(message.has("timestamp")) {
                            // The value is fractional seconds. "12.5" becomes 12500 ms.
                            double timestampInDouble = Double.parseDouble(message.getString("timestamp"));
                            inboxMessage.receivedTimestamp = (long) (timestampInDouble * 1000d);
                        }
                        if(message.has("start_date")) {
                            double timestampInDouble = Double.parseDouble(message.getString("start_date"));
                            inboxMessage.expirationTimestamp = (long) (timestampInDouble * 1000d);
                        }
                        if(message.has("validity_date")) {
                            double timestampInDouble = Double.parseDouble(message.getString("validity_date"));
                            inboxMessage.displayTimestamp = (long) (timestampInDouble * 1000d);
                        }
                        messages.add(inboxMessage);
                    }

                    // Messages are inserted in comparator order, not response order.
                    Collections.sort(messages, new MessageTimeComparator(this));

                    // Read before inserting and cleared only afterwards, so the whole batch goes
                    // into one table.
                    boolean useCampaignTable = MmmPreferences.isFirstInboxRequest(context);

                    SQLiteDatabase db = null;
                    MmmDatabaseHelper dbHelper = null;
                    try {
                        dbHelper = new MmmDatabaseHelper(context);
                        db = dbHelper.getWritableDatabase();
                        // All inserts share one transaction. Any exception skips
                        // setTransactionSuccessful, so endTransaction rolls back every insert. The
                        // error is only logged, and the sync carries on.
                        db.beginTransaction();
                        for (InboxMessage inboxMessage : messages) {
                            ContentValues values = new ContentValues();

                            values.put("c_id", inboxMessage.messageType);
                            values.put("ct", inboxMessage.message == null ? "" : inboxMessage.message);
                            values.put("sm", inboxMessage.url == null ? "" : inboxMessage.url);
                            values.put("si", inboxMessage.priority);
                            values.put("sd", inboxMessage.campaignName == null ? "" : inboxMessage.campaignName);
                            values.put("iu", inboxMessage.actionText == null ? "" : inboxMessage.actionText);
                            values.put("sbp", inboxMessage.read ? 1 : 0);
                            // The stored dates go back to whole seconds, truncated, so 12500 ms
                            // becomes 12.
                            values.put("rd", (long) (inboxMessage.receivedTimestamp / 1000d));
                            values.put("vd", (long) (inboxMessage.displayTimestamp / 1000d));

                            // CONFLICT_REPLACE replaces any row that clashes on a unique
                            // constraint rather than failing. A failed insert returns -1, which is
                            // logged but does not stop the loop.
                            long id = db.insertWithOnConflict(useCampaignTable ? "campaignsinbox" : "pushcampaignsinbox", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            if (id <= 0) {
                                Log.e("MMM_LIBRARY", "Error inserting campaign");
                            }
                        }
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

                    // Cleared even when the transaction above rolled back. Later calls then write
                    // to pushcampaignsinbox.
                    MmmPreferences.setFirstInboxRequest(context, false);

                    // Recomputed after the inserts, so the saved time reflects whatever was
                    // committed.
                    CampaignInboxStore.setLastUpdatedTimestamp(CampaignInboxStore.computeLastUpdateTime());

                    dbHelper = null;
                    db = null;
                    try {

                        dbHelper = new MmmDatabaseHelper(context);
                        db = dbHelper.getWritableDatabase();

                        db.beginTransaction();
                        // Removes every geofence row in its own transaction. If this fails, it is
                        // only logged, and the records below are still added on top of the
                        // existing rows.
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

                    JSONArray geofenceArray = json.optJSONArray("geofences");
                    // A missing "geofences" array throws here, giving -4. The inbox rows are
                    // already committed at that point.
                    final int geofenceJsonArrayLength = geofenceArray.length();
                    for (int i = 0; i < geofenceJsonArrayLength; i++) {
                        JSONObject geofence = geofenceArray.getJSONObject(i);

                        String url_redirect = geofence.has("sm") ? geofence.getString("sm") : "";
                        String text = geofence.has("ct") ? geofence.getString("ct") : "";
                        int my_appscreen_id = 0;
                        // Each geofence field is parsed on its own. Missing or malformed values
                        // fall back to 0, false or "" without aborting the loop.
                        try {my_appscreen_id = Integer.parseInt(geofence.getString("si"));} catch (Exception e) {}
                        String app_screen_data = geofence.has("sd") ? geofence.getString("sd") : "";
                        String image_url = geofence.has("thumb") ? geofence.getString("thumb") : "";
                        boolean show_big_pic = false;
                        try {show_big_pic = geofence.getInt("sbp") == 1;} catch (Exception e) {}
                        int campaign_id = 0;
                        try {campaign_id = Integer.parseInt(geofence.getString("ci"));} catch (Exception e) {}
                        int geofence_campaign_version = 0;
                        try {geofence_campaign_version = Integer.parseInt(geofence.getString("gv"));} catch (Exception e) {}
                        // A version above 0 marks the record as a geofence campaign. Missing or
                        // unparseable versions count as 0.
                        boolean is_geofence_campaign = geofence_campaign_version > 0;
                        long timestamp = 0l;
                        // Integer seconds only. "1700" becomes 1 700 000 ms, while "12.5" fails
                        // Long.parseLong and leaves 0.
                        try { timestamp = 1000l * Long.parseLong(geofence.getString("ts"));} catch (Exception e) {}
                        long geofence_date_from = 0l;
                        try { geofence_date_from = 1000l * Long.parseLong(geofence.getString("gf"));} catch (Exception e) {}
                        long geofence_date_to = 0l;
                        try { geofence_date_to = 1000l * Long.parseLong(geofence.getString("gt"));} catch (Exception e) {}
                        int geofence_days_reset = 0;
                        try {geofence_days_reset = Integer.parseInt(geofence.getString("gr"));} catch (Exception e) {}
                        int geofence_shows = 0;
                        try {geofence_shows = Integer.parseInt(geofence.getString("gs"));} catch (Exception e) {}
                        int sub_id = 0;
                        try {sub_id = Integer.parseInt(geofence.getString("mt"));} catch (Exception e) {}
                        boolean is_interactive_geofence_campaign = false;
                        try {
                            is_interactive_geofence_campaign = Integer.parseInt(geofence.getString("bh")) == 1;
                        } catch (Exception e) {}
                        String google_geofence_id = geofence.has("gg") ? geofence.getString("gg") : "";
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
                        String interactive_background = geofence.has("ib") ? geofence.getString("ib") : "";

                        addGeofenceRecord(false, timestamp, url_redirect, my_appscreen_id, app_screen_data, image_url, show_big_pic, campaign_id, text, is_geofence_campaign, geofence_campaign_version, geofence_date_from, geofence_date_to, (long) geofence_days_reset, (long) geofence_shows, (long) sub_id, is_interactive_geofence_campaign, google_geofence_id, geofence_latitude, geofence_longitude, geofence_radius, interactive_background);
                    }
                    // Updated once, after every record in the array has been handled.
                    GeofenceCampaignStore.setLastUpdatedGeofenceTimestamp(GeofenceCampaignStore.computeLastGeofenceUpdateTime());
                } catch (Exception e) {
                    closeQuietly(is);
                    closeQuietly(os);
                    disconnectQuietly(conn);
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
            return -7;
        } catch (Error e) {
            closeQuietly(is);
            closeQuietly(os);
            disconnectQuietly(conn);
            throw e;
        }
    }

}
