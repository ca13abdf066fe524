package cat.gencat.mobi.StopCovid19Cat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cat.gencat.mobi.StopCovid19Cat.R;
import com.draderen.library.lottusse.ContentManager;
import stubs.ContentBucket;

/** The running app's background jobs (issue 9), against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final ContentBucket bucket = start();
    private final File content = new File(bucket.folder(), "content-live.example/gencat/covid19/1.0");
    private ActivityController<MainActivity_> app;

    private static ContentBucket start() {
        try {
            return ContentBucket.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void emptyTheBucket() {
        new File(content, "config.json").delete();
        new File(content, "EN/en/translation.json").delete();
    }

    /** Runs the main looper until done, as background work calls back through it. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            ShadowLooper.idleMainLooper();
        }
    }

    private void put(String path, JSONObject json) throws Exception {
        File file = new File(content, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The user leaves the app and comes back to it. */
    private void comeBack() {
        app.pause().stop().start().resume();
    }

    private MainActivity_ startTheApp() {
        app = Robolectric.buildActivity(MainActivity_.class).setup();
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        return app.get();
    }

    @Test
    public void aNewerTranslationInTheBucketReachesTheOpenScreen() throws Exception {
        TextView title = startTheApp().findViewById(R.id.tv_select_language_text);
        assertEquals("Welcome", title.getText().toString());
        JSONObject translation = new JSONObject(new String(Files.readAllBytes(
                Paths.get("src/main/assets/lottusse/gencat_covid19_1.0_EN_en_translation")), StandardCharsets.UTF_8));
        translation.getJSONObject("languageSelector").put("title", "Hello again");
        put("EN/en/translation.json", translation);

        comeBack();
        await(() -> title.getText().toString().equals("Hello again"));
    }

    @Test
    public void aNewerConfigAboveThisBuildForcesTheUpdate() throws Exception {
        startTheApp();
        put("config.json", new JSONObject().put("minimum_build_android", 9).put("url_google_play", "https://play.example/app"));

        comeBack();
        await(() -> ContentManager.getInstance().getContent("config").getInt("minimum_build_android") == 9);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        comeBack();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of the app is available. Please update it to continue.",
                shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.example/app", store.getDataString());
    }
}
