package interactors.impl;

import actors.ActorParams;
import actors.ActorResult;
import interactors.base.RepositoryActor;
import repositories.FormRepository;

import cat.gencat.mobi.StopCovid19Cat.core.boundaries.interactors.exceptions.NoValidRequestInteractorException;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;

/**
 * L'actor que s'encarrega de desar un formulari. Si el formulari ja té
 * identificador s'actualitza; si no, se'n crea un de nou.
 */
public class QuestionFormInteractor extends RepositoryActor {

    /**
     * Una petició al QuestionFormInteractor només ha d'informar del formulari.
     */
    public static class FormRequest extends ActorParams {
        protected QuestionForm form;

        public FormRequest(QuestionForm form) {
            this.form = form;
        }
    }

    /**
     * El resultat de la petició. L'actor informa del formulari retornat pel
     * repositori.
     */
    public static class FormResult extends ActorResult {
        protected QuestionForm form;

        public FormResult(QuestionForm form) {
            this.form = form;
        }

        public QuestionForm getForm() {
            return form;
        }
    }

    public QuestionFormInteractor(FormRepository repository) {
        super(repository);
    }

    private void runRequest(FormRequest request) {
        // form must not be null. A non-null, non-empty id updates; null or an empty id creates.
        // Example: id "" calls createForm.
        if (request.form.getId() != null && request.form.getId().length() > 0) {
            // Each request replaces chain, so only the latest chain is kept.
            chain = repository.updateForm(request.form, new FormSuccessHandler(this, request), new FormErrorHandler(this, request));
        } else {
            chain = repository.createForm(request.form, new FormResultHandler(this, request), new FormFailureHandler(this, request));
        }
    }

    @Override
    public void checkRequest(ActorParams params) {
        super.checkRequest(params);
        // Throws for any other params, so the cast in execute cannot fail for actors built by
        // createActor.
        if (!(params instanceof QuestionFormInteractor.FormRequest)) {
            throw new NoValidRequestInteractorException(QuestionFormInteractor.FormRequest.class);
        }
    }

    @Override
    public void execute(ActorParams params) {
        super.execute(params);

        // Assumes checkRequest passed; called directly with other params this cast throws
        // ClassCastException.
        runRequest((QuestionFormInteractor.FormRequest) params);
        chain.start();
    }
}
