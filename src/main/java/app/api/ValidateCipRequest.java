/*
 * One chain step that asks the server whether a CIP is known. The body carries "ts", a key derived
 * from that timestamp, and "cip", with null sent as an empty string. If building the body fails,
 * the caller gets an InvalidInputAppError and the step completes without sending. Otherwise
 * ValidateCipCallback handles the reply.
 */
package app.api;

import repositories.FormRepository;
import actors.ActionChain;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;

import org.json.JSONException;
import org.json.JSONObject;

class ValidateCipRequest implements ActionChain.ChainStep {

    final String cip;
    final ApiClient parent;
    final FormRepository.ErrorCallback errorCallback;
    final FormRepository.BooleanCallback successCallback;

    ValidateCipRequest(ApiClient parent, String cip, FormRepository.ErrorCallback errorCallback, FormRepository.BooleanCallback successCallback) {
        this.parent = parent;
        this.cip = cip;
        this.errorCallback = errorCallback;
        this.successCallback = successCallback;
    }

    @Override
    public void run(Object data, ActionChain.ChainCompletionListener requestCallback) {
        String url = "https://api.service.example/api/v1" + "/questionForm/validateCIP/";
        JSONObject body = new JSONObject();
        try {
            // Both "ts" and the key use this single value.
            long now = ApiClient.currentTimeSeconds();
            body.put("ts", now);
            body.put("key", ApiClient.buildKey("/questionForm/validateCIP/", now));
            // nullToEmpty keeps "cip" in the body even for a null input; JSONObject.put with null
            // would drop the key.
            body.put("cip", ApiClient.nullToEmpty(cip));
        } catch (JSONException e) {
            if (errorCallback != null) {
                AppError error = new AppError(AppError.InvalidInputAppError);
                errorCallback.onError(ResponseMapper.getInstance().mapAppError(error));
            }
            // The step ends here, so a failed body never reaches the network.
            requestCallback.onComplete();
            return;
        }
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.doNotCacheResponse();
        request.addJSONObjectBody(body);
        // Sent uncached; the callback reads this request's callbacks through its parent reference.
        request.build().getAsOkHttpResponseAndJSONObject(new ValidateCipCallback(this, requestCallback));
    }
}
