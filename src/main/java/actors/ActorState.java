/*
 * Lifecycle states of an Actor; the interactor callbacks set FINISHED.
 */
package actors;

/**
 * Estat d'un Actor.
 */
public enum ActorState {
    READY(0),
    CANCELLED(1),
    EXECUTING(2),
    FINISHED(3);

    private int code;

    private ActorState(int code) {
        this.code = code;
    }
}
