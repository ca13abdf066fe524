/*
 * One chain step that POSTs a place id and coordinates. The body carries "ts", a key made from
 * that timestamp, "mid", "lat" and "lon". If building the body fails, the step only logs the error
 * and completes without sending anything. The reply goes to LocationEnterCallback.
 */
package app.api;

import actors.ActionChain;

import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;

import org.json.JSONException;
import org.json.JSONObject;

class LocationEnterRequest implements ActionChain.ChainStep {

    final ApiClient client;
    final String mid;
    final double latitude;
    final double longitude;

    LocationEnterRequest(ApiClient client, String mid,double latitude, double longitude) {
        this.client = client;
        this.mid = mid;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run(Object data, ActionChain.ChainCompletionListener requestCallback) {
        String url = "https://location.service.example/api/v1" + "/locations/enter/";
        JSONObject body = new JSONObject();
        try {
            long now = ApiClient.currentTimeSeconds();
            body.put("ts", now);
            // Same pattern as the form requests: the key is derived from the same "now" that is
            // sent as "ts".
            body.put("key", ApiClient.buildKey("/locations/enter/", now));
            // Putting a null mid leaves "mid" out of the body, whereas a null cip is sent as
            // "".
            body.put("mid", mid);
            // org.json rejects NaN and infinite doubles with a JSONException, which lands in the
            // catch below.
            body.put("lat", latitude);
            body.put("lon", longitude);
        } catch (JSONException e) {
            // There is no error callback for this request, so a bad body is only logged before the
            // step ends.
            Log.i("COVID19","ERROR " + e.toString());
            requestCallback.onComplete();
            return;
        }
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.doNotCacheResponse();
        request.addJSONObjectBody(body);
        // Sent without caching, like the other requests.
        request.build().getAsOkHttpResponseAndJSONObject(new LocationEnterCallback(this, requestCallback));
    }

}
