package app.api;

import cat.gencat.mobi.StopCovid19Cat.core.entities.UserFormDataSaved;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

// Type of the saved forms map, keyed by user id.
class SavedFormsTypeToken extends TypeToken<Map<String, UserFormDataSaved>> {
    /**
     * As a subclass it keeps the full Map type at runtime for Gson.
     */
    SavedFormsTypeToken(ResponseMapper responseMapper) {
    }
}
