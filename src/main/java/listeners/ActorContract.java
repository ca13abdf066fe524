/*
 * Declares the two calls an actor answers for one ActorParams request.
 */
package listeners;

import actors.ActorParams;

/**
 * Contracte d'un Actor: valida la petició i l'executa.
 */
public interface ActorContract {

    void checkRequest(ActorParams params);

    void execute(ActorParams params);
}
