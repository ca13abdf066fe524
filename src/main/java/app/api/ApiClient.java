/*
 * Implements FormRepository by turning each call into a one-step ActionChain whose step sends a
 * signed JSON POST. Every request step calls currentTimeSeconds once and passes that value to
 * buildKey, so the body's "ts" and "key" always agree. The chain is returned unrun; a request goes
 * out only when the chain runs its step. The form and CIP methods report through the given
 * callbacks, while enterLocation takes none and its outcome is only logged.
 */
package app.api;

import android.content.Context;

import app.common.KeyEncoder;
import repositories.FormRepository;
import actors.ActionChain;

import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;

public class ApiClient implements FormRepository {
    /**
     * Not set by anything in this class; AppApiClient copies its application context into it after
     * construction.
     */
    Context context;

    static long currentTimeSeconds(){
        // Dividing by 1000.0 and casting truncates toward zero, so 1500 ms becomes 1.5 and then 1
        // second.
        return (long) (System.currentTimeMillis()/1000.0);
    }

    // Builds the request key from the timestamp, the parameters and the shared secret; the path is not part of it.
    static String buildKey(String path, long timeInSeconds, String... params) {
        StringBuilder builder = new StringBuilder();
        // With time 100 and params "x" and "y" the string is "100$x$y$" followed by the secret;
        // with no params, as every caller here passes, it is "100$" followed by the secret.
        builder.append(String.valueOf(timeInSeconds));
        for (String param : params) {
            builder.append("$");
            builder.append(param);
        }
        builder.append("$");
        builder.append("YOUR_API_SECRET");
        return KeyEncoder.encode(builder.toString());
    }

    static String nullToEmpty(String v) {
        // Lets callers send "" instead of letting a null value drop the key from a JSON body.
        if (v == null) {
            return "";
        }
        return v;
    }

    @Override
    public ActionChain validateCip(String cip, FormRepository.BooleanCallback successCallback, FormRepository.ErrorCallback errorCallback){
        // Each method builds a new chain, so separate calls never share a step or its callbacks.
        ValidateCipRequest validateCipRequest = new ValidateCipRequest(this,cip,errorCallback,successCallback);
        ActionChain chain = new ActionChain();
        chain.addStep(validateCipRequest);
        return chain;
    }

    @Override
    public ActionChain updateForm(QuestionForm form, FormRepository.FormCallback successCallback, FormRepository.ErrorCallback errorCallback) {
        UpdateFormRequest updateFormRequest = new UpdateFormRequest(this,form,errorCallback,successCallback);
        ActionChain chain = new ActionChain();
        chain.addStep(updateFormRequest);
        return chain;
    }

    @Override
    public ActionChain createForm(QuestionForm form, FormRepository.FormCallback successCallback, FormRepository.ErrorCallback errorCallback) {
        CreateFormRequest createFormRequest = new CreateFormRequest(this,form,errorCallback,successCallback);
        ActionChain chain = new ActionChain();
        chain.addStep(createFormRequest);
        return chain;
    }


    public ActionChain enterLocation(String mid, double latitude, double longitude){
        LocationEnterRequest locationEnterRequest = new LocationEnterRequest(this,mid,latitude,longitude);
        ActionChain chain = new ActionChain();
        chain.addStep(locationEnterRequest);
        return chain;
    }

}
