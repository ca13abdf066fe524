/*
 * Success callback that QuestionFormInteractor passes to createForm for a form with a null or
 * empty id; it marks the interactor FINISHED and hands the repository's form to the mediator.
 */
package interactors.impl;

import actors.ActorState;
import repositories.FormRepository;

import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;

class FormResultHandler implements FormRepository.FormCallback {
    final QuestionFormInteractor interactor;
    final QuestionFormInteractor.FormRequest request;

    FormResultHandler(QuestionFormInteractor interactor, QuestionFormInteractor.FormRequest request) {
        this.interactor = interactor;
        this.request = request;
    }

    @Override
    public void onSuccess(QuestionForm form) {
        interactor.state = ActorState.FINISHED;

        if (interactor.mediator != null) {
            // The form returned by the repository, not the one in the request, is wrapped in a
            // FormResult for listeners.
            interactor.mediator.onSuccess(interactor, request, new QuestionFormInteractor.FormResult(form));
        }
    }
}
