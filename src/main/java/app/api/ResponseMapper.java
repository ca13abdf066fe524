/*
 * Turns failed network calls into AppError values chosen by HTTP status, and converts between
 * org.json objects and the app's form entities. Every JSON conversion goes through the one Gson
 * instance held by the shared ResponseMapper, serializing to text and parsing back rather than
 * walking the JSONObject.
 */
package app.api;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;
import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;
import cat.gencat.mobi.StopCovid19Cat.core.entities.UserFormDataSaved;

import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseMapper {

    private static ResponseMapper instance;

    private Gson gson = new GsonBuilder().create();

    /**
     * Creates the shared instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static ResponseMapper getInstance() {
        if (instance == null) {
            instance = new ResponseMapper();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Only ANError carries a status; for example, code 404 yields NotFoundAppError with the
     * response's error body. A status with no case, such as 502, gives UnknownError. Any other
     * exception also gives UnknownError, carrying its message, which may be null.
     */
    public AppError toAppError(Exception e) {
        if (e instanceof ANError) {
            ANError anError = (ANError) e;
            switch (anError.getErrorCode()) {
                case 400:
                    return new AppError(AppError.InvalidInputAppError, anError.getErrorBody());
                case 401:
                    return new AppError(AppError.UnauthorizedAppError, anError.getErrorBody());
                case 403:
                    return new AppError(AppError.ForbiddenAppError, anError.getErrorBody());
                case 404:
                    return new AppError(AppError.NotFoundAppError, anError.getErrorBody());
                case 500:
                    return new AppError(AppError.InternalServerError, anError.getErrorBody());
                default:
                    return new AppError(AppError.UnknownError, anError.getErrorBody());
            }
        } else {
            return new AppError(AppError.UnknownError, e.getMessage());
        }
    }

    /**
     * Errors built by the app itself, not from a response, keep their code and message.
     */
    public AppError mapAppError(AppError error) {
        return error;
    }

    public Map<String, UserFormDataSaved> parseUserForms(JSONObject jsonObject) {
        // The Type from the token tells Gson the generic map shape, string keys to
        // UserFormDataSaved values, which a plain class literal cannot express.
        Type type = new SavedFormsTypeToken(this).getType();
        Map<String, UserFormDataSaved> userFormData = getGson().fromJson(jsonObject.toString(), type);
        // A null result from Gson becomes an empty map, so callers can iterate without a null
        // check.
        if (userFormData == null) { return new HashMap<>(); }
        return userFormData;
    }

    public QuestionForm parseQuestionForm(JSONObject jsonObject) {
        return getGson().fromJson(jsonObject.toString(), QuestionForm.class);
    }

    public JSONObject toJsonObject(QuestionForm questionForm) throws JSONException {
        // Gson writes the form as JSON text, which is parsed back into a JSONObject; text that is
        // not an object, such as "null" for a null form, throws JSONException.
        return new JSONObject(getGson().toJson(questionForm));
    }
}
