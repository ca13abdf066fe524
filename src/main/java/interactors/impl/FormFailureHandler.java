/*
 * Error callback that QuestionFormInteractor passes to createForm, the path taken when the form id
 * is null or empty; it marks the interactor FINISHED and relays the error with the FormRequest.
 */
package interactors.impl;

import actors.ActorState;
import repositories.FormRepository;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;

class FormFailureHandler implements FormRepository.ErrorCallback {
    final QuestionFormInteractor interactor;
    final QuestionFormInteractor.FormRequest request;

    FormFailureHandler(QuestionFormInteractor interactor, QuestionFormInteractor.FormRequest request) {
        this.interactor = interactor;
        this.request = request;
    }

    @Override
    public void onError(AppError error) {
        interactor.state = ActorState.FINISHED;

        // With no mediator set, nothing is reported beyond the state change.
        if (interactor.mediator != null) {
            interactor.mediator.onError(interactor, request, error);
        }
    }
}
