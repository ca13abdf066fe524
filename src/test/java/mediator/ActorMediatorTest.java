/*
 * Tests ActorMediator with a FormRepository that answers at once. createActor runs an
 * IdCheckInteractor for an id, and its result or error reaches the listeners registered for that
 * actor class only, and only once the main looper is idled. The tests also check that listener
 * changes made inside a callback wait for the next notification, that createActor without a
 * repository throws, and how ActionChain runs its steps.
 */
package mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import actors.ActionChain;
import actors.Actor;
import actors.ActorParams;
import actors.ActorResult;
import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;
import interactors.impl.IdCheckInteractor;
import interactors.impl.QuestionFormInteractor;
import listeners.ActorListener;
import repositories.FormRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActorMediatorTest {

    /** Checks an id at once: "known" is valid, "refused" fails with AppError 3, any other is not valid. */
    static class IdRepository implements FormRepository {
        /**
         * Its single step calls either the success or the error callback, never both, and then
         * completes the step.
         */
        public ActionChain validateCip(String id, BooleanCallback success, ErrorCallback error) {
            ActionChain chain = new ActionChain();
            chain.addStep((data, completion) -> {
                if (id.equals("refused")) {
                    // Listeners see this error as refused!3.
                    error.onError(new AppError(3));
                } else {
                    success.onResult(id.equals("known"));
                }
                // Completion is called on both paths, so the chain finishes whether the check
                // failed or not.
                completion.onComplete();
            });
            return chain;
        }

        /**
         * Form calls return empty chains; no test here uses them.
         */
        public ActionChain createForm(QuestionForm form, FormCallback success, ErrorCallback error) {
            return new ActionChain();
        }

        public ActionChain updateForm(QuestionForm form, FormCallback success, ErrorCallback error) {
            return new ActionChain();
        }
    }

    static class Recorder implements ActorListener {
        final List<Object> received = new ArrayList<>();

        public void onSuccess(Actor actor, ActorParams params, ActorResult result) {
            // Records the actor id and validity, as in known=true. The cast holds only while this
            // listener is registered for IdCheckInteractor alone.
            received.add(actor.getActorId() + "=" + ((IdCheckInteractor.BooleanResult) result).isValid());
        }

        public void onError(Actor actor, ActorParams params, AppError error) {
            received.add(actor.getActorId() + "!" + error.getCode());
        }
    }

    private static ActorMediator mediator() {
        ActorMediator mediator = new ActorMediator();
        // context is set on the field before initHandler. Results are then delivered only when the
        // main looper is idled, as the tests do after createActor.
        mediator.context = RuntimeEnvironment.getApplication();
        mediator.initHandler();
        mediator.setRepository(new IdRepository());
        return mediator;
    }

    private static void check(ActorMediator mediator, String id) {
        // The id serves both as the actor id and as the request, so recorded lines read like
        // known=true.
        mediator.createActor(IdCheckInteractor.class, id, new IdCheckInteractor.StringRequest(id));
    }

    @Test
    public void resultsAndErrorsReachOnlyTheListenersOfThatActorClass() {
        ActorMediator mediator = mediator();
        Recorder idListener = new Recorder(), formListener = new Recorder();
        mediator.addListener(idListener, IdCheckInteractor.class);
        mediator.addListener(formListener, QuestionFormInteractor.class);

        check(mediator, "known");
        check(mediator, "other");
        check(mediator, "refused");
        // Nothing arrives inside createActor; results wait on the main looper.
        assertTrue(idListener.received.isEmpty());
        ShadowLooper.idleMainLooper();

        // Results come in the order the actors were created, and the QuestionFormInteractor
        // listener gets none.
        assertEquals(Arrays.asList("known=true", "other=false", "refused!3"), idListener.received);
        assertTrue(formListener.received.isEmpty());
    }

    @Test
    public void listenerChangesDuringANotificationWaitForItsEnd() {
        ActorMediator mediator = mediator();
        Recorder late = new Recorder();
        Recorder first = new Recorder() {
            @Override
            public void onSuccess(Actor actor, ActorParams params, ActorResult result) {
                super.onSuccess(actor, params, result);
                // Removing and adding listeners during the callback must not affect this
                // notification: first gets only "known" and late gets only "other".
                mediator.removeListener(this, IdCheckInteractor.class);
                mediator.addListener(late, IdCheckInteractor.class);
            }
        };
        mediator.addListener(first, IdCheckInteractor.class);

        check(mediator, "known");
        ShadowLooper.idleMainLooper();
        check(mediator, "other");
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("known=true"), first.received);
        assertEquals(Arrays.asList("other=false"), late.received);
    }

    @Test(expected = IllegalStateException.class)
    public void noActorRunsWithoutARepository() {
        // A bare ActorMediator has no repository set.
        new ActorMediator().createActor(IdCheckInteractor.class, "id", new IdCheckInteractor.StringRequest("known"));
    }

    @Test
    public void aChainRunsItsFirstStepOnceAndEndsWhenThatStepCompletes() {
        List<String> ran = new ArrayList<>();
        ActionChain.ChainCompletionListener[] completion = new ActionChain.ChainCompletionListener[1];
        ActionChain chain = new ActionChain();
        chain.addStep((data, done) -> {
            ran.add("first " + data);
            // Keeps the completion listener, so the test decides when the first step ends.
            completion[0] = done;
        });
        chain.addStep((data, done) -> ran.add("second"));

        // The second start, made while the first step is still open, runs nothing, and the start
        // after completion does not run it again. The second step never runs, and the first gets
        // null data.
        chain.start();
        chain.start();
        completion[0].onComplete();
        chain.start();

        assertEquals(Arrays.asList("first null"), ran);
    }
}
