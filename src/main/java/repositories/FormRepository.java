/*
 * Data source the interactors call; each operation reports through its success callback or its
 * ErrorCallback, and returns an ActionChain that the calling interactor starts immediately.
 */
package repositories;

import actors.ActionChain;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;

public interface FormRepository {

    public interface FormCallback {
        void onSuccess(QuestionForm form);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface ErrorCallback {
        void onError(AppError error);
    }

    /**
     * QuestionFormInteractor calls createForm when the form id is null or empty, and updateForm
     * otherwise.
     */
    ActionChain createForm(QuestionForm form, FormCallback successCallback, ErrorCallback errorCallback);
    ActionChain updateForm(QuestionForm form, FormCallback successCallback, ErrorCallback errorCallback);
    ActionChain validateCip(String cip, BooleanCallback successCallback, ErrorCallback errorCallback);
}
