/*
 * Receives the reply to a location-entry POST. Both success and failure are only logged, and the
 * response body is never read. Either way the chain listener is told that the step is complete.
 */
package app.api;

import actors.ActionChain;

import android.util.Log;

import com.androidnetworking.error.ANError;

import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;

import okhttp3.Response;

import org.json.JSONObject;

class LocationEnterCallback implements OkHttpResponseAndJSONObjectRequestListener {

    final LocationEnterRequest parent;
    final ActionChain.ChainCompletionListener requestCallback;

    LocationEnterCallback(LocationEnterRequest parent, ActionChain.ChainCompletionListener requestCallback) {
        this.parent = parent;
        this.requestCallback = requestCallback;
    }

    @Override
    public void onResponse(Response okHttpResponse, JSONObject jsonObject) {
        // No caller callback exists for this request, so logging is the only outcome.
        Log.i("COVID19","SUCESS");
        requestCallback.onComplete();
    }

    @Override
    public void onError(ANError ae) {
        Log.i("COVID19","ERROR "+ ae.toString());
        // Completes the step on failure too, so the chain moves on.
        requestCallback.onComplete();
    }
}
