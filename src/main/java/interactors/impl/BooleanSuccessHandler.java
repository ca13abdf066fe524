/*
 * Success callback that IdCheckInteractor passes to validateCip; it marks the interactor FINISHED
 * and reports the check's outcome to the mediator.
 */
package interactors.impl;

import actors.ActorState;
import repositories.FormRepository;

class BooleanSuccessHandler implements FormRepository.BooleanCallback {
    final IdCheckInteractor interactor;
    final IdCheckInteractor.StringRequest request;

    BooleanSuccessHandler(IdCheckInteractor interactor, IdCheckInteractor.StringRequest request) {
        this.interactor = interactor;
        this.request = request;
    }

    @Override
    public void onResult(boolean result) {
        interactor.state = ActorState.FINISHED;

        if (interactor.mediator != null) {
            // The raw boolean is wrapped in a BooleanResult so listeners receive the common
            // ActorResult type along with the request.
            interactor.mediator.onSuccess(interactor, request, new IdCheckInteractor.BooleanResult(result));
        }
    }
}
