/*
 * Drives four server jobs through the app's own entry points: the SingletonMediator actors for ID
 * checks and questionnaires, AppApiClient for a position, and ContentManager for content sync.
 * Every test waits in await, which idles the main looper until a condition holds or ten seconds
 * pass. The FormApi, LocationApi and ContentBucket servers are started in each test and read
 * directly to check what actually arrived.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import actors.Actor;
import actors.ActorParams;
import actors.ActorResult;
import android.content.Context;
import app.common.TranslationUtils;
import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;
import com.draderen.library.lottusse.ContentManager;
import com.draderen.library.lottusse.ContentUpdateResult;
import com.draderen.library.lottusse.Environment;
import com.draderen.library.lottusse.FallbackOrder;
import com.draderen.library.lottusse.ReferenceSiteMode;
import com.draderen.library.lottusse.UpdateListener;
import com.draderen.library.lottusse.UpdateResult;
import interactors.impl.IdCheckInteractor;
import interactors.impl.QuestionFormInteractor;
import listeners.ActorListener;
import mediator.SingletonMediator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.ContentBucket;
import stubs.FormApi;
import stubs.LocationApi;

/** The jobs that reach the servers, through the app's own code, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static class Recorder implements ActorListener {
        /**
         * CopyOnWriteArrayList lets await read the list while a callback adds to it without a
         * ConcurrentModificationException; results and errors share one list, so index 0 is
         * whichever outcome came first.
         */
        final List<Object> received = new CopyOnWriteArrayList<>();

        public void onSuccess(Actor actor, ActorParams params, ActorResult result) {
            received.add(result);
        }

        public void onError(Actor actor, ActorParams params, AppError error) {
            received.add(error);
        }
    }

    /** Runs the main looper until done, as the background requests call back through it. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each pause, so one already true returns at once without
        // idling; otherwise each pass idles the main looper and sleeps 10 ms, failing once 10000
        // ms have gone by.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The mediator, wired to its repository by the app's start (CovidApplication.initMediator). */
    private SingletonMediator mediator() {
        return SingletonMediator.getInstance(context);
    }

    /**
     * Registers a listener for just this actor class, starts the actor and returns its first
     * result or error; the finally removes the listener so later runs do not call back into an old
     * Recorder.
     */
    private Object run(Class actorClass, ActorParams params) throws InterruptedException {
        Recorder listener = new Recorder();
        mediator().addListener(listener, actorClass);
        try {
            mediator().createActor(actorClass, "test", params);
            await(() -> !listener.received.isEmpty());
            return listener.received.get(0);
        } finally {
            mediator().removeListener(listener, actorClass);
        }
    }

    @Test
    public void checkAHealthCardId() throws Exception {
        FormApi api = FormApi.start();
        // The first ID is expected valid and the second, of the same length, invalid; both answers
        // come as a BooleanResult, not an AppError.
        assertTrue(((IdCheckInteractor.BooleanResult) run(IdCheckInteractor.class, new IdCheckInteractor.StringRequest("GARC1234567890"))).isValid());
        assertTrue(!((IdCheckInteractor.BooleanResult) run(IdCheckInteractor.class, new IdCheckInteractor.StringRequest("GARC0000000000"))).isValid());
        // With the secret changed the same valid ID fails as UnauthorizedAppError; the finally
        // sets the secret back so later tests are unaffected.
        api.secret = "ANOTHER_SECRET";
        try {
            assertEquals(AppError.UnauthorizedAppError, ((AppError) run(IdCheckInteractor.class, new IdCheckInteractor.StringRequest("GARC1234567890"))).getCode());
        } finally {
            api.secret = "YOUR_API_SECRET";
        }
    }

    @Test
    public void submitAQuestionnaireThenResubmitIt() throws Exception {
        FormApi api = FormApi.start();
        QuestionForm form = new QuestionForm();
        form.setForm(new QuestionForm.Form());
        form.getForm().setPage1(new QuestionForm.Page1());
        form.getForm().getPage1().setFiebre(true);

        // A new form with fiebre set comes back with an id and classification 3; sending it again
        // with fiebre cleared keeps the id, gets 4, and the FormApi's own copy shows fiebre false.
        QuestionForm created = ((QuestionFormInteractor.FormResult) run(QuestionFormInteractor.class, new QuestionFormInteractor.FormRequest(form))).getForm();
        assertNotNull(created.getId());
        assertEquals(3, created.getClassification());
        assertTrue(created.getForm().getPage1().isFiebre());

        created.getForm().getPage1().setFiebre(false);
        QuestionForm updated = ((QuestionFormInteractor.FormResult) run(QuestionFormInteractor.class, new QuestionFormInteractor.FormRequest(created))).getForm();
        assertEquals(created.getId(), updated.getId());
        assertEquals(4, updated.getClassification());
        assertEquals(false, api.form(created.getId()).getJSONObject("form").getJSONObject("page1").getBoolean("fiebre"));

        // An id the server does not know yields NotFoundAppError instead of a new form.
        created.setId("unknown");
        assertEquals(AppError.NotFoundAppError, ((AppError) run(QuestionFormInteractor.class, new QuestionFormInteractor.FormRequest(created))).getCode());
    }

    @Test
    public void sendAPosition() throws Exception {
        LocationApi api = LocationApi.start();
        // Counting first means positions left by earlier tests do not matter; the new one is the
        // entry at index before.
        int before = api.positions().size();
        // Built and started directly, not through the mediator, so there is no listener; await
        // polls the server's list instead.
        AppApiClient.getInstance(context).enterLocation("mid-1", 41.39, 2.17).start();
        await(() -> api.positions().size() > before);
        JSONObject position = api.positions().get(before);
        assertEquals("mid-1", position.getString("mid"));
        assertEquals(41.39, position.getDouble("lat"), 0);
        assertEquals(2.17, position.getDouble("lon"), 0);
    }

    @Test
    public void contentSyncDownloadsANewerTranslation() throws Exception {
        ContentBucket bucket = ContentBucket.start();
        ContentManager content = ContentManager.getInstance();
        // Starts ContentManager on the EN/en site before the translation file exists; the file
        // written next under the bucket folder is what the sync should download.
        content.initialize(context, "gencat", "covid19", "1.0", Environment.LIVE, 1585743938L, false,
                ReferenceSiteMode.ALL, FallbackOrder.LANGUAGE_THEN_COUNTRY);
        content.selectSite(content.findSite("EN", "en"));
        File file = new File(bucket.folder(), "content-live.example/gencat/covid19/1.0/EN/en/translation.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{\"common\":{\"ok\":\"Got it\"}}".getBytes(StandardCharsets.UTF_8));
        ContentUpdateResult[] finished = new ContentUpdateResult[1];
        UpdateListener listener = new UpdateListener() {
            public void onUpdateFinished(UpdateResult result) {}
            public void onContentUpdated(UpdateResult result, String filePath) {}
            public void onContentFailed(UpdateResult result, String remoteUrl) {}
            // Only this callback matters; the one-element array lets the anonymous class hand the
            // status back to the test.
            public void onAllUpdatesFinished(ContentUpdateResult status) {
                finished[0] = status;
            }
        };
        content.addListener(listener);
        try {
            content.syncInBackground();
            await(() -> finished[0] != null);
            assertEquals(UpdateResult.UPDATED, finished[0].getResultByKey("translation"));
            // After the sync the old text is still served; only refreshSelectedSite loads the
            // downloaded file, giving "Got it".
            assertEquals("OK", TranslationUtils.translate("common.ok"));
            content.refreshSelectedSite();
            assertEquals("Got it", TranslationUtils.translate("common.ok"));
        } finally {
            // Removing the listener and deleting the file keep later tests from seeing this sync
            // or its content.
            content.removeListener(listener);
            file.delete();
        }
    }
}
