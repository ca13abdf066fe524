/*
 * Success callback that QuestionFormInteractor passes to updateForm for a form that already has an
 * id; it marks the interactor FINISHED and hands the repository's form to the mediator.
 */
package interactors.impl;

import actors.ActorState;
import repositories.FormRepository;

import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;

class FormSuccessHandler implements FormRepository.FormCallback {
    final QuestionFormInteractor interactor;
    final QuestionFormInteractor.FormRequest request;

    FormSuccessHandler(QuestionFormInteractor interactor, QuestionFormInteractor.FormRequest request) {
        this.interactor = interactor;
        this.request = request;
    }

    @Override
    public void onSuccess(QuestionForm form) {
        interactor.state = ActorState.FINISHED;

        if (interactor.mediator != null) {
            // The repository's returned form is wrapped in a FormResult so listeners get it
            // through the common ActorResult type.
            interactor.mediator.onSuccess(interactor, request, new QuestionFormInteractor.FormResult(form));
        }
    }
}
