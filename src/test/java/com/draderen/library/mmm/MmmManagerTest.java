/*
 * Drives MmmManager, its messaging service, its background fetch and its geofence services against
 * the MmmBackend test server. Each test checks what ends up in the server's registration, the
 * notification shade, the listener calls or the SQLite tables. setUp resets the singleton through
 * reflection, so each test initializes a fresh manager with KEY, and sets the server to accept
 * that key; tearDown sets the key back. A Proxy listener records every CampaignListener call as
 * its method name plus its arguments. await polls that record, or the shade, while idling the main
 * looper, because results arrive while background work goes on.
 */
package com.draderen.library.mmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.MmmBackend;

/** The messaging library's jobs against the messaging back end's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MmmManagerTest {
    /**
     * The manager and backend.apiKey both get this key; a different key is used later to test
     * refusal.
     */
    private static final String KEY = "test-key";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run for every test, because JUnit builds a new instance for each test
     * method.
     */
    private final MmmBackend backend = MmmBackend.start();
    /**
     * A copy-on-write list, so calls added from other threads and reads in await don't clash.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final CampaignListener listener = (CampaignListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{CampaignListener.class}, (proxy, method, args) -> {
                // A call with no arguments is recorded as name[]; otherwise Arrays.toString of the
                // arguments follows the name, as in onErrorCode[-2] or onInboxCampaign[Stay at
                // home, 0, , null, false, 7, ].
                calls.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
                // Returning null treats every listener method as void; a method with a primitive
                // return type would throw on this null.
                return null;
            });
    private MmmManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Sets the private static instance to null before getInstance, so a manager from an
        // earlier test, with its listener, is not reused.
        Field instance = MmmManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        backend.apiKey = KEY;
        manager = MmmManager.getInstance();
        manager.initialize(app, android.R.drawable.ic_dialog_info, Activity.class, KEY, "Messaging");
        manager.addListener(listener);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        backend.apiKey = "stopcovid19cat";
    }

    @Test
    public void checkInKeepsTheRegistrationAndABadKeyIsRefused() throws Exception {
        // Enabling notifications sets off the check-in; the test waits for onUpdateFinished before
        // reading what the server stored under this install's mid.
        MmmPreferences.setNotificationsEnabled(app, true);
        awaitCall("onUpdateFinished[]");
        JSONObject registration = backend.registration(MmmPreferences.getMid(app));
        assertEquals(MmmPreferences.getToken(app), registration.getString("token"));
        assertTrue(registration.getString("token").length() > 0);

        // Initializes again with a key the server doesn't accept; the next check-in is expected to
        // end in onErrorCode with -2.
        manager.initialize(app, android.R.drawable.ic_dialog_info, Activity.class, "other-key", "Messaging");
        MmmPreferences.setNotificationsEnabled(app, true);
        awaitCall("onErrorCode[-2]");
    }

    @Test
    public void aPushPostsItsNotificationOnceIn24Hours() throws Exception {
        // sm becomes the notification's text, and ci, as the next test shows, the id it is posted
        // under.
        deliver("sm", "Stay at home", "ci", "7");
        await(() -> notifications.size() == 1);
        assertEquals("Stay at home", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        app.getSystemService(NotificationManager.class).cancelAll();
        // The shade is empty now, so a second post would show. The same campaign within 24 hours
        // is instead expected to post nothing and go to onInboxCampaign.
        deliver("sm", "Stay at home", "ci", "7");
        awaitCall("onInboxCampaign[Stay at home, 0, , null, false, 7, ]");
        assertEquals(0, notifications.size());
    }

    @Test
    public void tappingAPushReachesOnInboxCampaignWithCode() throws Exception {
        deliver("sm", "Read the advice", "ci", "8", "si", "3", "sd", "faq");
        // With two notifications posted, looking up id 8 must pick the first push's intent and not
        // the newer one.
        deliver("sm", "A newer campaign", "ci", "9", "si", "4", "sd", "news");
        await(() -> notifications.size() == 2);
        Intent tap = shadowOf(notifications.getNotification(8).contentIntent).getSavedIntent();
        // Passes the tap intent's extras as opening the notification would; the recorded call must
        // carry si 3, sd faq and campaign 8.
        manager.handleExtras(tap.getExtras());
        assertTrue(calls.toString(), calls.contains("onInboxCampaignWithCode[Read the advice, 3, faq, null, false, 8, , 0]"));
    }

    @Test
    public void theInboxSortsNewestFirstEvenAMonthApart() {
        InboxMessage first = new InboxMessage();
        first.receivedTimestamp = 1577836800000L;
        InboxMessage monthLater = new InboxMessage();
        // 30L keeps the product a long: 2,592,000,000 ms, which is more than Integer.MAX_VALUE
        // (2,147,483,647), so the gap doesn't fit an int. The expected order is newest first.
        monthLater.receivedTimestamp = first.receivedTimestamp + 30L * 24 * 3600 * 1000;
        List<InboxMessage> inbox = new ArrayList<>(Arrays.asList(first, monthLater));
        Collections.sort(inbox, new MessageTimeComparator(manager));
        assertEquals(Arrays.asList(monthLater, first), inbox);
    }

    @Test
    public void inboxAndGeofenceSyncStoresWhatTheBackEndHolds() throws Exception {
        // Seconds since the epoch. The geofence below runs from a minute ago to an hour ahead, so
        // it is active when the sync runs.
        long now = System.currentTimeMillis() / 1000;
        String mid = MmmPreferences.getMid(app);
        backend.addInboxItem(mid, new JSONObject().put("id", "11").put("text_content", "New advice").put("timestamp", now));
        backend.addGeofence(mid, new JSONObject().put("ci", "12").put("sm", "Near a test centre").put("gv", "1")
                .put("ts", now).put("gf", now - 60).put("gt", now + 3600).put("glat", "41.38").put("glng", "2.17").put("grad", "300"));

        // Calls onHandleWork directly, so the fetch runs on the test thread instead of being
        // queued as work.
        new BackgroundFetchIntentService().onHandleWork(new Intent());
        awaitCall("onUpdateComplete[]");
        assertEquals("New advice", query("SELECT sm FROM campaignsinbox WHERE c_id = 11"));
        assertEquals("Near a test centre", query("SELECT sm FROM geofencecampaigns WHERE c_id = 12"));
    }

    @Test
    public void enteringAStoredGeofencePostsTheCampaignsNotification() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the geofencing stand-in watches the fix; the library's own position updates would re-register the fence first.
        MmmPreferences.setTrackSignificantLocationUpdates(app, false);
        manager.setContentManager(null);
        // Idling the main looper runs whatever the setup posted before the push arrives.
        shadowOf(Looper.getMainLooper()).idle();
        long now = System.currentTimeMillis() / 1000;
        // A geofence push with a zone of grad 200 around 41.3879, 2.16992, valid from a minute ago
        // to an hour ahead; 21 is the id its notification is expected under.
        manager.handlePushMessage(new RemoteMessage(bundle("ca", "1", "gv", "1", "ci", "21", "sm", "You are near a test centre",
                "gf", String.valueOf(now - 60), "gt", String.valueOf(now + 3600), "glat", "41.3879", "glng", "2.16992", "grad", "200")));
        shadowOf(Looper.getMainLooper()).idle();

        // The location 41.388, 2.17 is 0.0001° of latitude and 0.00008° of longitude from the
        // zone's centre, roughly 11 m and 7 m, so about 13 m away.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.388);
        fix.setLongitude(2.17);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Intent event = null;
        // Keeps the last broadcast addressed to GeofenceBroadcastReceiver, and hands its geofence
        // event straight to the service instead of going through the receiver.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (broadcast.getComponent() != null && broadcast.getComponent().getClassName().equals(GeofenceBroadcastReceiver.class.getName())) {
                event = broadcast;
            }
        }
        new GeofenceIntentService().onHandleWork(event);
        assertEquals("You are near a test centre", notifications.getNotification(21).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Stores a geofence group with one zone and the given campaigns, as a content update and pushes leave them. */
    private void storeGroup(String name, double lat, double lng, int... campaigns) {
        // Writes the rows directly, leaving ri unset, so only reloadGeofences gives zones their ri
        // values.
        SQLiteDatabase db = new MmmManager.MmmDatabaseHelper(app).getWritableDatabase();
        ContentValues group = new ContentValues();
        group.put("gg", name);
        long groupId = db.insert("geofencegroups", null, group);
        ContentValues zone = new ContentValues();
        zone.put("gg_id", groupId);
        zone.put("lat", MmmManager.toMicroDegrees(lat));
        zone.put("lng", MmmManager.toMicroDegrees(lng));
        zone.put("rad", 200);
        db.insert("geofencezones", null, zone);
        // Every campaign row points at the same group, so one zone is shared by all of them.
        for (int campaign : campaigns) {
            ContentValues values = new ContentValues();
            values.put("c_id", campaign);
            values.put("gg_id", groupId);
            db.insert("geofencecampaigns", null, values);
        }
        db.close();
    }

    @Test
    public void aZoneIsWatchedOnceWhateverTheCampaignsOfItsGroup() {
        storeGroup("test centres", 41.388, 2.17, 21, 22);
        manager.reloadGeofences();
        // One zone row with ri 1 is expected; the group's two campaigns must not add a second
        // value.
        assertEquals("1", query("SELECT group_concat(ri) FROM geofencezones"));
    }

    @Test
    public void aReloadWithoutLocationPermissionLetsLaterReloadsRun() {
        manager.setContentManager(null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        storeGroup("test centres", 41.388, 2.17, 21);
        manager.reloadGeofences();
        shadowOf(Looper.getMainLooper()).idle();

        // The user takes the permission back: the watched zone can't be removed.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This reload runs without the permission.
        manager.reloadGeofences();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        storeGroup("stations", 41.4, 2.18, 22);
        manager.reloadGeofences();
        // With the permission back, a second group is stored and reloaded. Both zones must end
        // with ri above 0, so the denied reload left nothing that blocks later ones.
        assertEquals("2", query("SELECT count(*) FROM geofencezones WHERE ri > 0"));
    }

    private static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Reads the arguments in key-value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /** A push as Firebase delivers it: an intent to the app's messaging service. */
    private void deliver(String... keysAndValues) {
        // The action Firebase uses to deliver a message to the app's messaging service.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(bundle(keysAndValues));
        // create then startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, as the
        // system would for one delivery.
        Robolectric.buildService(MmmMessagingService.class, intent).create().startCommand(0, 1);
    }

    private String query(String sql) {
        SQLiteDatabase db = new MmmManager.MmmDatabaseHelper(app).getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // Returns the first column of the first row, or null when there is no row; each call
            // opens its own helper and closes the database afterwards.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private void awaitCall(String call) throws InterruptedException {
        await(() -> calls.contains(call));
        // Asserting after await reports the whole call record when the expected call never came.
        assertTrue(calls.toString(), calls.contains(call));
    }

    /** Runs the main looper until the condition holds, while background work goes on (at most 10 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s. On timeout it returns without failing, so
        // callers assert after it.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
