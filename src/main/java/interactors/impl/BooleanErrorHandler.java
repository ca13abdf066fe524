/*
 * Error callback that IdCheckInteractor passes to validateCip: it marks the interactor FINISHED
 * and forwards the repository error, with the original StringRequest, to the interactor's
 * mediator.
 */
package interactors.impl;

import actors.ActorState;
import repositories.FormRepository;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;

class BooleanErrorHandler implements FormRepository.ErrorCallback {
    final IdCheckInteractor interactor;
    final IdCheckInteractor.StringRequest request;

    BooleanErrorHandler(IdCheckInteractor interactor, IdCheckInteractor.StringRequest request) {
        this.interactor = interactor;
        this.request = request;
    }

    @Override
    public void onError(AppError error) {
        interactor.state = ActorState.FINISHED;

        // Without a mediator, the error goes no further than the state change.
        if (interactor.mediator != null) {
            interactor.mediator.onError(interactor, request, error);
        }
    }
}
