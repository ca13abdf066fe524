/*
 * Unchecked base exception for interactor errors that carries only a message.
 */
package cat.gencat.mobi.StopCovid19Cat.core.boundaries.interactors.exceptions;

public class InteractorException extends RuntimeException {
    public InteractorException(String message) {
        super(message);
    }
}
