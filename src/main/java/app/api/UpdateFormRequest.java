/*
 * One chain step that POSTs an edited question form. The body holds "ts", a key derived from that
 * same timestamp, and the form converted by the mapper. If building the body fails, the caller
 * gets an InvalidInputAppError and the step completes without sending. Otherwise the request goes
 * out uncached and UpdateFormCallback handles the reply.
 */
package app.api;

import repositories.FormRepository;
import actors.ActionChain;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateFormRequest implements ActionChain.ChainStep {

    final QuestionForm form;
    final ApiClient client;
    final FormRepository.ErrorCallback errorCallback;
    final FormRepository.FormCallback successCallback;

    UpdateFormRequest(ApiClient client, QuestionForm form, FormRepository.ErrorCallback errorCallback, FormRepository.FormCallback successCallback) {
        this.client = client;
        this.form = form;
        this.errorCallback = errorCallback;
        this.successCallback = successCallback;
    }

    @Override
    public void run(Object data, ActionChain.ChainCompletionListener requestCallback) {
        String url = "https://api.service.example/api/v1" + "/questionForm/update/";
        JSONObject body = new JSONObject();
        try {
            // Read once, so "ts" and the key are built from the same second.
            long now = ApiClient.currentTimeSeconds();
            body.put("ts", now);
            // No params are passed, so the form content is not part of the key.
            body.put("key", ApiClient.buildKey("/questionForm/update/", now));
            body.put("question_form", ResponseMapper.getInstance().toJsonObject(form));
        } catch (JSONException e) {
            if (errorCallback != null) {
                AppError error = new AppError(AppError.InvalidInputAppError);
                errorCallback.onError(ResponseMapper.getInstance().mapAppError(error));
            }
            requestCallback.onComplete();
            return;
        }
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        // Each update must reach the server rather than be answered from cache.
        request.doNotCacheResponse();
        request.addJSONObjectBody(body);
        // The callback reaches errorCallback and successCallback through this parent reference.
        request.build().getAsOkHttpResponseAndJSONObject(new UpdateFormCallback(this, requestCallback));
    }
}
