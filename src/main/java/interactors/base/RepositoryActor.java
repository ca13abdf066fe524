package interactors.base;

import actors.Actor;
import repositories.FormRepository;

/**
 * Un RepositoryActor és un Actor que necessita disposar d'una instància d'un repositori
 * per a poder realitzar la seva feina.
 */
public class RepositoryActor extends Actor {

    /**
     * El repositori que utilitzarà l'Actor per a realitzar les seves accions
     */
    protected FormRepository repository;

    /**
     * Constructor bàsic de la classe base. Requereix un FormRepository.
     *
     * @param repository Repositori que a utilitzar per l'actor.
     */
    public RepositoryActor(FormRepository repository) {
        // The mediator builds subclasses by reflection through a public constructor taking exactly
        // one FormRepository; keep that signature.
        this.repository = repository;
    }
}
