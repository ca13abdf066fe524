/*
 * Test helper that launches MainActivity_ under Robolectric and drives it the way a user would,
 * for QuestionnaireTest. Each instance starts its own FormApi and LocationApi, and it clears
 * AppLocationProvider's static instance before any launch. Every action that can post work ends by
 * idling the main looper, so the next assertion sees the result. Server replies arrive
 * asynchronously, so await polls in real time while idling the looper until a condition holds. A
 * screen is identified by the tag of the fragment in R.id.fragmentContainer, and dialogs by the
 * latest ShadowAlertDialog.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.TranslationUtils;
import app.location.AppLocationProvider;
import cat.gencat.mobi.StopCovid19Cat.R;
import cat.gencat.mobi.StopCovid19Cat.main.AppConstants;
import cat.gencat.mobi.StopCovid19Cat.main.MainActivity_;

import com.karumi.dexter.DexterActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.FormApi;
import stubs.LocationApi;

/** Drives the app as its user does: taps views, types, answers dialogs, and gives location fixes. */
class UserDriver {
    /**
     * The id the flow uses to pass the health-id check. QuestionnaireTest also expects it as the
     * form's document_id and as the key of the saved form.
     */
    static final String KNOWN_HEALTH_ID = "GARC1234567890";

    final Application app = RuntimeEnvironment.getApplication();
    final FormApi formApi = FormApi.start();
    final LocationApi locationApi = LocationApi.start();
    /**
     * launch and activity stay null until start(); close() relies on that to do nothing before the
     * first launch.
     */
    ActivityController<MainActivity_> launch;
    MainActivity_ activity;

    UserDriver() throws Exception {
        // The provider keeps the first context it is given; each test has its own application.
        Field instance = AppLocationProvider.class.getDeclaredField("instance");
        // The static field is cleared by reflection before start() launches the activity, so the
        // provider is built again with this test's application.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Launches the app, closing the one launched before, and waits out the splash. */
    UserDriver start() {
        // Closing first means a second start() never leaves an earlier activity alive.
        close();
        launch = Robolectric.buildActivity(MainActivity_.class).setup();
        activity = launch.get();
        // Four seconds of looper time is the same splash wait that AppStartTest checks, after
        // which the language screen shows.
        idle(4000);
        // Returning this lets the field initializer start the driver in the same expression that
        // builds it.
        return this;
    }

    /** Closes the app, so that no screen of this test stays registered for later ones. */
    void close() {
        if (launch != null) {
            launch.pause().stop().destroy();
            // Idling after destroy runs whatever work the teardown posted, before the next test's
            // app starts.
            idle();
        }
    }

    /** Picks Catalan and, when asked, accepts the agreement. */
    void toHealthId() {
        click(R.id.tv_language_catalan);
        // The agreement follows Catalan only in some runs, so it is accepted only when it is the
        // screen shown.
        if (AppConstants.fragmentTagAgreement.equals(screen())) {
            click(R.id.tv_accept_button);
        }
    }

    /** With location allowed: a known health id and a fix reach the phone screen. */
    void toPhoneNumber() throws InterruptedException {
        // Permission is granted before the health-id screen. The fix of 41.39, 2.17 after the id
        // check reaches the phone screen, and the form later reports that latitude.
        grantLocation();
        toHealthId();
        checkId(R.id.et_input_health_id, KNOWN_HEALTH_ID, R.id.tv_button_go_test);
        fix(41.39, 2.17);
    }

    void toQuestion1() throws InterruptedException {
        toPhoneNumber();
        type(R.id.et_input_phone_number_id, "612345678");
        click(R.id.tv_button_next);
    }

    /** Types the id, taps the button and waits for the form API's answer. */
    void checkId(int field, String id, int button) throws InterruptedException {
        type(field, id);
        click(button);
        // The indeterminate bar is expected to show while the request runs. If it is already
        // hidden, await returns at once without waiting.
        await(() -> activity.findViewById(R.id.indeterminateBar).getVisibility() != View.VISIBLE);
    }

    void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Answers the system's permission request that Dexter's activity shows. */
    void answerPermissionRequest(boolean allow) {
        // The next started activity is expected to be Dexter's permission request. The resolve
        // check fails with "declared in the manifest" if the activity is not declared there.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(intent, 0));
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter.get()).getLastRequestedPermission();
        // Granting first keeps Robolectric's permission state in line with the result passed to
        // Dexter.
        if (allow) {
            grantLocation();
        }
        // 0 and -1 are Android's PERMISSION_GRANTED and PERMISSION_DENIED. The array holds two
        // results, matching the two location permissions.
        int answer = allow ? 0 : -1;
        dexter.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {answer, answer});
        // 300 ms of looper time lets Dexter's delayed callbacks reach the app.
        idle(300);
    }

    void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time. simulateLocation hands it to registered
        // listeners, and idle lets them run.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    void idle() {
        // idle runs only the tasks due now; idleFor below also advances the looper clock to run
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the stand-in servers, whose answers come back through the main looper. */
    void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each 10 ms sleep, so a true condition returns without
        // waiting. After 10 s of real time the assertion fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    void awaitScreen(String tag) throws InterruptedException {
        await(() -> tag.equals(screen()));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets fragment transactions and posted work finish before the
        // caller looks at the screen.
        idle();
    }

    /** Taps the top bar's back icon. */
    void back() {
        click(R.id.topBarIcon);
    }

    void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tag of the screen shown. */
    String screen() {
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Null when no fragment is in the container.
        return screen == null ? null : screen.getTag();
    }

    /** The message of the dialog on screen, or null. */
    String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, which lets tests assert with assertNull that no
        // dialog is open.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** Asserts the dialog shows the translation of key, then taps its button. */
    void expectDialog(String key, int button) {
        // The message must equal the translation of the key. The button is chosen by its
        // DialogInterface constant, such as BUTTON_POSITIVE.
        assertEquals(TranslationUtils.translate(key), dialog());
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    void expectAlert(String key) {
        // Alerts are dismissed with their neutral button.
        expectDialog(key, DialogInterface.BUTTON_NEUTRAL);
    }

    /**
     * What the web view on screen shows: its URL, else its HTML. WebView reads loadData's HTML as
     * a data: URL, where '#' ends the page and '%' starts an escape.
     */
    String webPage() {
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        // A loaded URL wins, then HTML given with a base URL, returned as is. Last, loadData's
        // HTML has everything from the first raw '#' dropped and its escapes decoded, so a page
        // written with %23 and %25 reads back with '#' and '%'.
        if (webView.getLastLoadedUrl() != null) return webView.getLastLoadedUrl();
        if (webView.getLastLoadDataWithBaseURL() != null) return webView.getLastLoadDataWithBaseURL().data;
        return Uri.decode(webView.getLastLoadData().data.split("#")[0]);
    }
}
