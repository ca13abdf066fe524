package interactors.impl;

import actors.ActorParams;
import actors.ActorResult;
import interactors.base.RepositoryActor;
import repositories.FormRepository;

import cat.gencat.mobi.StopCovid19Cat.core.boundaries.interactors.exceptions.NoValidRequestInteractorException;

/**
 * L'actor que s'encarrega de comprovar un identificador a través del
 * repositori.
 */
public class IdCheckInteractor extends RepositoryActor {

    /**
     * Una petició al IdCheckInteractor només ha d'informar de l'identificador.
     */
    public static class StringRequest extends ActorParams {
        protected String id;

        public StringRequest(String id) {
            this.id = id;
        }
    }

    /**
     * El resultat de la petició. L'actor informa del resultat de la
     * comprovació.
     */
    public static class BooleanResult extends ActorResult {
        protected boolean valid;

        public BooleanResult(boolean valid) {
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }
    }

    public IdCheckInteractor(FormRepository repository) {
        super(repository);
    }

    private void runRequest(StringRequest request) {
        // The id is passed on unchecked; null or empty ids are left to validateCip.
        chain = repository.validateCip(request.id, new BooleanSuccessHandler(this, request), new BooleanErrorHandler(this, request));
    }

    @Override
    public void checkRequest(ActorParams params) {
        super.checkRequest(params);
        // Rejects other params before createActor registers or executes the actor.
        if (!(params instanceof IdCheckInteractor.StringRequest)) {
            throw new NoValidRequestInteractorException(IdCheckInteractor.StringRequest.class);
        }
    }

    @Override
    public void execute(ActorParams params) {
        super.execute(params);

        // Relies on checkRequest; other params make this cast throw ClassCastException.
        runRequest((IdCheckInteractor.StringRequest) params);
        // Each execute builds a fresh chain before starting it.
        chain.start();
    }
}
