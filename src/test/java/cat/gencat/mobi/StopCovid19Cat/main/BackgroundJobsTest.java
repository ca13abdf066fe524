/*
 * Robolectric tests of the app's background work, with each test's own MmmBackend, LocationApi and
 * content bucket. The FreshProcess runner clears the two libraries' static instances in the
 * sandbox before each test, so the app's start builds them as in a new process. The tests write
 * JSON into the bucket's content folder, or post a location fix, a push or a broadcast. They then
 * move the activity through its lifecycle and poll the main looper with await until the backend,
 * the LocationApi, the notification manager or the open screen show the result. Queued
 * JobScheduler jobs are run by hand, each in its service's onHandleWork.
 */
package cat.gencat.mobi.StopCovid19Cat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import app.storage.ChunkedStorage;
import cat.gencat.mobi.StopCovid19Cat.R;
import com.draderen.library.lottusse.ContentManager;
import com.draderen.library.mmm.AlarmReceiver;
import com.draderen.library.mmm.BackgroundFetchIntentService;
import com.draderen.library.mmm.LocationProviderIntentService;
import com.draderen.library.mmm.MmmManager;
import com.draderen.library.mmm.MmmMessagingService;
import com.draderen.library.mmm.MmmPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.ContentBucket;
import stubs.LocationApi;
import stubs.MmmBackend;

/** The running app's background jobs, against the stand-in servers. */
@RunWith(BackgroundJobsTest.FreshProcess.class)
public class BackgroundJobsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final MmmBackend backend = MmmBackend.start();
    private final LocationApi locations = LocationApi.start();
    private final File content;
    private ActivityController<MainActivity_> app;

    public BackgroundJobsTest() throws Exception {
        // The constructor declares Exception for ContentBucket.start() and for the field
        // initializers it runs.
        content = new File(ContentBucket.start().folder(), "content-live.example/gencat/covid19/1.0");
    }

    /** Each test's app starts as in a new process: without the libraries' singletons of earlier tests. */
    public static class FreshProcess extends RobolectricTestRunner {
        public FreshProcess(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            // Each test runs against the sandbox's own copy of a class, so the field is reset on
            // sandbox.bootstrappedClass's result; resetting the ordinary class would leave the
            // test's copy untouched.
            for (Class<?> library : new Class<?>[] {MmmManager.class, ContentManager.class}) {
                Field instance = sandbox.bootstrappedClass(library).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // The reset happens before super.beforeTest so that the test's first use of either
            // library builds a new instance.
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /** Closes the app, so that none of its screens stays registered for later tests. */
    @After
    public void closeTheAppAndEmptyTheBucket() {
        if (app != null) {
            app.pause().stop().destroy();
        }
        // Deleting the written files leaves the bucket without overrides for the next test; delete
        // simply returns false when a test wrote nothing.
        new File(content, "config.json").delete();
        new File(content, "EN/en/translation.json").delete();
    }

    /** Runs the main looper until done, as background work calls back through it. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Same polling as UserDriver's await: the condition is checked first, then 10 ms sleeps
        // with the main looper idled each time, failing with "timed out" after 10 s of real time.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            ShadowLooper.idleMainLooper();
        }
    }

    private void put(String path, JSONObject json) throws Exception {
        File file = new File(content, path);
        // mkdirs creates nested folders such as EN/en, which the translation path needs.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The user leaves the app and comes back to it. */
    private void comeBack() {
        // The tests rely on this return to the foreground to make the app fetch content and check
        // in again.
        app.pause().stop().start().resume();
    }

    private MainActivity_ startTheApp() {
        app = Robolectric.buildActivity(MainActivity_.class).setup();
        // Four seconds of looper time carries the start past the splash, as in AppStartTest.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        return app.get();
    }

    private String mid() {
        return MmmPreferences.getMid(context);
    }

    /** The registration the back end keeps for this device, once it holds one with these values. */
    private JSONObject awaitRegistration(String... namesAndValues) throws InterruptedException {
        await(() -> {
            JSONObject registration = backend.registration(mid());
            // Arguments come in name and value pairs, compared as text with optString. The first
            // mismatch turns registration to null, so await keeps polling until every pair matches
            // or time runs out.
            for (int i = 0; registration != null && i < namesAndValues.length; i += 2) {
                registration = namesAndValues[i + 1].equals(registration.optString(namesAndValues[i])) ? registration : null;
            }
            return registration != null;
        });
        // The registration is fetched again because the await condition can only return a boolean.
        return backend.registration(mid());
    }

    /** A position fix from Android's LocationManager, which Play services (the stand-in) passes on. */
    private void moveTo(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // Unlike UserDriver's fix, no idle follows; the awaits after each call idle the looper.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void aNewerTranslationInTheBucketReachesTheOpenScreen() throws Exception {
        // "Welcome" is the title from the English translation in the app's assets.
        TextView title = startTheApp().findViewById(R.id.tv_select_language_text);
        assertEquals("Welcome", title.getText().toString());
        JSONObject translation = new JSONObject(new String(Files.readAllBytes(
                Paths.get("src/main/assets/lottusse/gencat_covid19_1.0_EN_en_translation")), StandardCharsets.UTF_8));
        translation.getJSONObject("languageSelector").put("title", "Hello again");
        put("EN/en/translation.json", translation);

        // Coming back triggers the sync, and the title changes on the open screen without a new
        // launch.
        comeBack();
        await(() -> title.getText().toString().equals("Hello again"));
    }

    @Test
    public void aNewerConfigAboveThisBuildForcesTheUpdate() throws Exception {
        startTheApp();
        // A minimum build of 9 is meant to be above this build, with the store link the dialog
        // opens.
        put("config.json", new JSONObject().put("minimum_build_android", 9).put("url_google_play", "https://play.example/app"));

        comeBack();
        // The first return only fetches the config, and no dialog appears yet.
        await(() -> ContentManager.getInstance().getContent("config").getInt("minimum_build_android") == 9);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second return checks the stored config and shows a dialog that cannot be cancelled.
        comeBack();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of the app is available. Please update it to continue.",
                shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Its neutral button starts an ACTION_VIEW of the configured store URL.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.example/app", store.getDataString());
    }

    @Test
    public void atStartThePushTokenIsRegisteredAndTheRegistrationFollowsTheActivity() throws Exception {
        // Fine location is granted before the start, so the registration can later carry a
        // position.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startTheApp();
        JSONObject registration = awaitRegistration("active", "1");
        // The registered token must equal what ChunkedStorage holds under "c".
        assertEquals(ChunkedStorage.loadChunked(context, "c"), registration.getString("token"));

        // Checked in again from a position while away, then from the content sync at its return.
        app.pause().stop();
        moveTo(41.39, 2.17);
        // The expected text is the float value of 41.39 widened to double, not 41.39 itself.
        String latitude = String.valueOf((double) 41.39f);
        // While stopped, the position is checked in with active "0".
        awaitRegistration("active", "0", "lat", latitude);
        app.start().resume();
        // After start and resume, active returns to "1" and the latitude is kept.
        awaitRegistration("active", "1", "lat", latitude);
    }

    @Test
    public void aPushWhileTheAppRunsIsNotifiedAndTappingItReachesTheHomeScreen() throws Exception {
        startTheApp();
        // After the click, the log line shows how the extras are read: sm as shortMessage, ci as
        // campaignId, si as screenId and sd as screenData.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("sm", "Read the advice").putExtra("ci", "8").putExtra("si", "3").putExtra("sd", "faq");
        // The service is created and started by hand with the push intent, as Firebase's event
        // would start it.
        Robolectric.buildService(MmmMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        await(() -> shadowOf(notifications).size() == 1);

        // The notification's content intent is opened as a new MainActivity_, whose start logs the
        // click.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        ActivityController<MainActivity_> tapped = Robolectric.buildActivity(MainActivity_.class, tap).setup();
        assertTrue(ShadowLog.getLogsForTag("COVID2019").stream().anyMatch(log -> log.msg.equals(
                "mmmUserClickedPushNotificationFromMMM: shortMessage: \"Read the advice\" screenId: 3 screenData: faq campaignId: 8")));
        // The second activity is destroyed here, since @After closes only app.
        tapped.pause().stop().destroy();
    }

    @Test
    public void aPositionIsKeptCheckedInAndSentToTheLocationApi() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startTheApp();
        // The device must be registered as active before the move, so the position update has a
        // registration to change.
        awaitRegistration("active", "1");

        moveTo(41.39, 2.17);
        JSONObject registration = awaitRegistration("lat", String.valueOf((double) 41.39f));
        assertEquals(String.valueOf((double) 2.17f), registration.getString("long"));
        // The stored latitude only has to be within 1e-5 of 41.39, allowing for float precision.
        assertEquals(41.39, MmmPreferences.getLocationLatitude(context), 1e-5);
        // The LocationApi is expected to receive the exact doubles 41.39 and 2.17 with this
        // device's mid, unlike the float-precision registration.
        await(() -> locations.positions().stream().anyMatch(p -> p.optString("mid").equals(mid())
                && p.optDouble("lat") == 41.39 && p.optDouble("lon") == 2.17));
    }

    /** Runs the jobs queued with the JobScheduler, as Android does, each in its service; answers their services. */
    private List<String> runQueuedJobs() throws Exception {
        List<String> services = new ArrayList<>();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Each job is cancelled before it runs, so a later call finds only jobs queued since.
            scheduler.cancel(job.getId());
            services.add(job.getService().getClassName());
            Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            // onHandleWork is looked up on JobIntentService and invoked on a newly created
            // service, so the service's own override runs with an empty Intent.
            work.invoke(Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get(), new Intent());
        }
        return services;
    }

    /** The app's log of the tokens the library fetched: each refresh of the library fetches the token again. */
    private long tokenFetches() {
        // Counts the log lines starting with "gcmUnregistrationSuccess: ", one for each token
        // fetch.
        return ShadowLog.getLogsForTag("COVID2019").stream().filter(log -> log.msg.startsWith("gcmUnregistrationSuccess: ")).count();
    }

    /** The broadcast queues its service's job, which refreshes the library. */
    private void refreshesTheMessaging(Intent broadcast, Class<?> service) throws Exception {
        long before = tokenFetches();
        // The first idle lets the receiver queue its job. Exactly one job, for the given service,
        // must be pending.
        context.sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(service.getName()), runQueuedJobs());
        ShadowLooper.idleMainLooper();
        // The second idle lets the refresh's callbacks log, which must add exactly one token
        // fetch.
        assertEquals(before + 1, tokenFetches());
    }

    @Test
    public void bootAlarmAndLocationProviderBroadcastsRefreshTheMessaging() throws Exception {
        startTheApp();
        // Boot and alarm broadcasts each queue BackgroundFetchIntentService. Each call counts from
        // the fetches so far, so the checks chain.
        refreshesTheMessaging(new Intent(Intent.ACTION_BOOT_COMPLETED), BackgroundFetchIntentService.class);
        refreshesTheMessaging(new Intent(context, AlarmReceiver.class), BackgroundFetchIntentService.class);
        // The user lets the app use location, and Android tells that the providers changed.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission and enabled location come first, so the providers-changed broadcast then
        // queues LocationProviderIntentService.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        refreshesTheMessaging(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION), LocationProviderIntentService.class);
    }
}
