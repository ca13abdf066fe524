/*
 * Turns the CIP validation reply into a boolean for the caller. A reply is valid only if it has a
 * "found" key; if that key is missing, the caller gets a ParsingAppError. Network errors are
 * mapped to AppError. The chain listener is completed after either outcome.
 */
package app.api;

import actors.ActionChain;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;

import com.androidnetworking.error.ANError;

import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;

import okhttp3.Response;

import org.json.JSONObject;

class ValidateCipCallback implements OkHttpResponseAndJSONObjectRequestListener {

    final ValidateCipRequest parent;
    final ActionChain.ChainCompletionListener requestCallback;

    ValidateCipCallback(ValidateCipRequest parent, ActionChain.ChainCompletionListener requestCallback) {
        this.parent = parent;
        this.requestCallback = requestCallback;
    }

    @Override
    public void onResponse(Response okHttpResponse, JSONObject jsonObject) {
        // The check is for presence only; a present "found" that optBoolean cannot read as a
        // boolean yields false rather than an error.
        if(jsonObject.has("found")){
            boolean found = jsonObject.optBoolean("found",false);
            if(parent.successCallback!=null)
                parent.successCallback.onResult(found);
        }else{
            if(parent.errorCallback!=null) {
                AppError error = new AppError(AppError.ParsingAppError);
                parent.errorCallback.onError(error);
            }
        }
        // Completes the step whether or not any callback ran.
        requestCallback.onComplete();
    }

    @Override
    public void onError(ANError ae) {
        if(parent.errorCallback!=null) {
            // Network and HTTP failures reach the caller as a mapped AppError, not as false.
            AppError error = ResponseMapper.getInstance().toAppError(ae);
            parent.errorCallback.onError(error);
        }
        requestCallback.onComplete();
    }
}
