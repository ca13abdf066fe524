/*
 * Handles the reply to the form-update POST made by UpdateFormRequest. Success requires a
 * parseable "question_form" object in the reply; a missing or unparseable one becomes a
 * ParsingAppError. Network errors are mapped to AppError by the mapper. The chain listener is
 * completed last in both paths.
 */
package app.api;

import actors.ActionChain;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;

import com.androidnetworking.error.ANError;

import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;

import okhttp3.Response;

import org.json.JSONObject;

class UpdateFormCallback implements OkHttpResponseAndJSONObjectRequestListener {

    final UpdateFormRequest parent;
    final ActionChain.ChainCompletionListener requestCallback;

    UpdateFormCallback(UpdateFormRequest parent, ActionChain.ChainCompletionListener requestCallback) {
        this.parent = parent;
        this.requestCallback = requestCallback;
    }

    @Override
    public void onResponse(Response okHttpResponse, JSONObject jsonObject) {

        QuestionForm form = null;
        // Null when the key is missing or holds something other than an object.
        JSONObject formJson = jsonObject.optJSONObject("question_form");
        if(formJson!=null){
            form = ResponseMapper.getInstance().parseQuestionForm(formJson);
        }

        // A missing object and a parser result of null are reported as the same parsing error.
        if(form!=null) {
            if(parent.successCallback!=null)
                parent.successCallback.onSuccess(form);
        }else{
            if(parent.errorCallback!=null) {
                AppError error = new AppError(AppError.ParsingAppError);
                parent.errorCallback.onError(error);
            }
        }
        // Runs even when no callbacks were given, so the chain does not wait forever.
        requestCallback.onComplete();
    }

    @Override
    public void onError(ANError ae) {
        if(parent.errorCallback!=null) {
            // The mapper turns the networking error into the app's error type.
            AppError error = ResponseMapper.getInstance().toAppError(ae);
            parent.errorCallback.onError(error);
        }
        requestCallback.onComplete();
    }
}
