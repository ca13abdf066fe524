/*
 * Runnable that ActorMediator posts to its main-looper Handler from onSuccess, delivering an
 * actor's result to listeners. It holds the listeners lock throughout, removes the actor from the
 * active list, then calls onSuccess on each listener.
 */
package mediator;

import actors.Actor;
import actors.ActorParams;
import actors.ActorResult;
import listeners.ActorListener;

import java.util.List;

class SuccessNotifier implements Runnable {
    final ActorMediator mediator;
    final Actor actor;
    final ActorParams params;
    final ActorResult result;

    SuccessNotifier(ActorMediator mediator, Actor actor, ActorParams params, ActorResult result) {
        this.mediator = mediator;
        this.actor = actor;
        this.params = params;
        this.result = result;
    }

    @Override
    public void run() {
        // Si ja hi ha una notificació en curs, esperem a la finalització per a
        // despatxar aquest esdeveniment.
        synchronized (mediator.listeners) {
            // While notifying is true, addListener and removeListener go to the pending maps,
            // keeping the list iterated below unchanged mid-loop.
            mediator.notifying = true;

            mediator.unregisterActor(actor);

            Class actorOfClass = actor.getClass();
            // Only listeners keyed by the actor's exact runtime class are found; a superclass key
            // does not match.
            List<ActorListener> lists = mediator.listeners.get(actorOfClass);

            if (lists != null && lists.size() > 0) {
                for (ActorListener listener : lists) {
                    listener.onSuccess(actor, params, result);
                }
            }

            mediator.notifying = false;
            // Queued additions are applied before queued removals.
            mediator.applyPendingChanges();
        }
    }
}
