/*
 * Unchecked interactor error whose message gives the full name of the class a request must have.
 */
package cat.gencat.mobi.StopCovid19Cat.core.boundaries.interactors.exceptions;

public class NoValidRequestInteractorException extends InteractorException {
    public NoValidRequestInteractorException(Class requestClass) {
        // A null requestClass throws NullPointerException on getName before the exception is
        // built.
        super("The passed request must be of type " + requestClass.getName());
    }
}
