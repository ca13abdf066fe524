/*
 * Runnable that ActorMediator posts to its main-looper Handler from onError, delivering an actor's
 * failure to listeners. It holds the listeners lock for the whole dispatch, drops the actor from
 * the active list, then calls onError on each listener.
 */
package mediator;

import actors.Actor;
import actors.ActorParams;
import listeners.ActorListener;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;

import java.util.List;

class ErrorNotifier implements Runnable {
    final ActorMediator mediator;
    final Actor actor;
    final ActorParams params;
    final AppError error;

    ErrorNotifier(ActorMediator mediator, Actor actor, ActorParams params, AppError error) {
        this.mediator = mediator;
        this.actor = actor;
        this.params = params;
        this.error = error;
    }

    @Override
    public void run() {
        // Si ja hi ha una notificació en curs, esperem a la finalització per a
        // despatxar aquest esdeveniment.
        synchronized (mediator.listeners) {
            // While notifying is true, addListener and removeListener write to the pending maps,
            // so the list iterated below is not changed mid-loop.
            mediator.notifying = true;

            mediator.unregisterActor(actor);

            Class actorOfClass = actor.getClass();
            // Lookup uses the actor's exact runtime class, so listeners registered for a
            // superclass get nothing.
            List<ActorListener> lists = mediator.listeners.get(actorOfClass);

            if (lists != null && lists.size() > 0) {
                for (ActorListener listener : lists) {
                    listener.onError(actor, params, error);
                }
            }

            mediator.notifying = false;
            // Queued additions are applied before queued removals.
            mediator.applyPendingChanges();
        }
    }
}
