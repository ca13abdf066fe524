package listeners;

import actors.Actor;
import actors.ActorParams;
import actors.ActorResult;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;

/**
 * Contracte que han de complir els objectes que desitgin rebre notificacions d'un
 * ActorMediator.
 *
 * Quan un Actor acabi correctament la seva feina, enviarà un esdeveniment {@code onSuccess}
 * acompanyat del mateix objecte ActorParams i el ActorResult també associat.
 *
 * En cas de fallada, s'enviarà un esdeveniment {@code onError} amb l'objecte Actor que
 * informa de la fallada i el objecte ActorParams associat.
 */
public interface ActorListener {

    /**
     * L'actor ha acabat correctament. Mira a params per a determinar la petició que ha fet i
     * a result per veure el resultat final.
     */
    void onSuccess(Actor actor, ActorParams params, ActorResult result);

    /**
     * L'actor ha fallat. Mira a params per a determinar la petició que ha fet.
     */
    void onError(Actor actor, ActorParams params, AppError error);
}
