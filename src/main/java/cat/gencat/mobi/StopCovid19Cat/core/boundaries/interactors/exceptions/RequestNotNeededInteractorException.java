/*
 * Unchecked interactor error with a fixed message: the actor requires no request object.
 */
package cat.gencat.mobi.StopCovid19Cat.core.boundaries.interactors.exceptions;

public class RequestNotNeededInteractorException extends InteractorException {
    public RequestNotNeededInteractorException() {
        super("The actor doesn't require any request object");
    }
}
