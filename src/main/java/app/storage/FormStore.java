/*
 * Keeps per-user saved forms, the push token and the user id in ChunkedStorage, under the keys
 * "b", "c" and "d" of the application context. Saved forms are one JSON map keyed by user id:
 * loadSavedForms reads and parses it, getSavedForm looks up one entry, and saveForm reloads the
 * whole map, replaces one entry and writes it all back. Every read goes to storage, so nothing is
 * cached in memory. clearAll removes the entries under "a" and "c".
 */
package app.storage;

import app.api.ResponseMapper;

import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;
import cat.gencat.mobi.StopCovid19Cat.core.entities.UserFormDataSaved;
import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormStore {

    private static FormStore instance;

    /**
     * Filled in the constructor, but the load and save methods read and write storage directly
     * instead.
     */
    private Map<String,UserFormDataSaved> savedForms;

    protected QuestionForm currentForm;

    public FormStore(){
        currentForm = null;
        savedForms = new HashMap<>();
    }

    public static FormStore getInstance(){

        if(instance==null)
            instance = new FormStore();

        return instance;
    }

    private Map<String,UserFormDataSaved> loadSavedForms(){
        // Reads the JSON written by saveForm under "b"; null means nothing has been saved.
        String json = ChunkedStorage.loadChunked(CovidApplication.getInstance(),"b");
        Map<String,UserFormDataSaved> userForms;
        if(json!=null) {
            try {
                userForms = ResponseMapper.getInstance().parseUserForms(new JSONObject(json));
            }catch(JSONException ex){
                // Unreadable JSON becomes an empty map, so a later saveForm overwrites it with
                // only the new entry.
                userForms = new HashMap<>();
            }
        }else{
            userForms = new HashMap<>();
        }
        return userForms;
    }

    public UserFormDataSaved getSavedForm(String userId){

        // Reloaded and parsed from storage on every call.
        Map<String,UserFormDataSaved> userForms = loadSavedForms();

        if(userForms!=null) {
            UserFormDataSaved form = userForms.get(userId);
            if (form != null) {
                // Never returns null: an unknown user id gets a new empty UserFormDataSaved.
                return form;
            } else {
                return new UserFormDataSaved();
            }
        }else{
            return new UserFormDataSaved();
        }
    }

    public void clearAll(){
        // Forms first, then the push token; the user id under "d" is kept.
        clearForms();
        clearPushToken();
    }

    public void clearPushToken(){
        ChunkedStorage.removeChunks(CovidApplication.getInstance(),"c");
    }

    public void clearForms(){
        // Removes the chunks under "a"; the map that saveForm writes lives under "b".
        ChunkedStorage.removeChunks(CovidApplication.getInstance(),"a");
    }

    /**
     * Stored under "c", the same key that clearPushToken removes.
     */
    public void savePushToken(String pushToken) {
        ChunkedStorage.saveChunked(CovidApplication.getInstance(),"c",pushToken);

    }

    public void saveUserId(String userId){
        // Stored alone under "d" and read back by getUserId.
        ChunkedStorage.saveChunked(CovidApplication.getInstance(),"d",userId);
    }

    /**
     * Read-modify-write of the whole map, so every save rewrites all saved forms under "b". A null
     * userId saves nothing.
     */
    public void saveForm(String userId,UserFormDataSaved data){
        if(userId!=null){
            Map<String,UserFormDataSaved> userForms = loadSavedForms();
            userForms.put(userId,data);
            // Written with the mapper's Gson and read back through parseUserForms, so the two must
            // agree on the format.
            String json = ResponseMapper.getInstance().getGson().toJson(userForms);
            ChunkedStorage.saveChunked(CovidApplication.getInstance(),"b",json);
        }
    }

    public String getUserId() {
        // Null when no user id has been saved, or when an empty one was saved.
        return ChunkedStorage.loadChunked(CovidApplication.getInstance(),"d");
    }
}
