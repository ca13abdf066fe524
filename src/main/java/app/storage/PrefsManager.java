package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cat.gencat.mobi.StopCovid19Cat.main.CovidApplication;

/**
 * Every flag lives in the "MyTimzPrefs" file and is stored as an int, 1 or 0, not as a boolean.
 */
public class PrefsManager {
    private static PrefsManager instance;

    public PrefsManager() {

    }

    public static PrefsManager getInstance(){
        if(instance==null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    /**
     * Método que sirve para guardar el valor de cuándo se ha finalizado la inicialización de la aplicación.
     */

    public void setAppInitialized(boolean appInitialized) {
        putBoolean(CovidApplication.getInstance(),"MyTimzPrefs", "appInitialized", appInitialized);
    }

    /**
     * Devuelve el valor de cuándo se ha finalizado la inicialización de la aplicación.
     */

    public boolean isAppInitialized() {
        // Reads false until setAppInitialized(true) has been written.
        return getBoolean(CovidApplication.getInstance(),"MyTimzPrefs", "appInitialized", false);
    }

    /**
     * Devuelve si se ha guardado la respuesta.
     */

    public boolean isResponseSaved(){
        return getBoolean(CovidApplication.getInstance(), "MyTimzPrefs", "responseSaved", false);
    }

    /**
     * Devuelve el estado de aceptación del acuerdo.
     * */
    public boolean isAgreementAccepted(){
        // Reads false until setAgreementAccepted(true) has been written.
        return getBoolean(CovidApplication.getInstance(), "MyTimzPrefs", "agreementAccepted", false);
    }

    /**
     * Guarda el estado de aceptación del acuerdo.
     */

    public void setAgreementAccepted(boolean accepted) {
        putBoolean(CovidApplication.getInstance(), "MyTimzPrefs","agreementAccepted", accepted);
    }

    /**
     * Módulo para guardar los valores booleanos de las preferencias (como 1 o 0).
     */

    private static void putBoolean(Context context, String prefs,String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(key, value ? 1 : 0);
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        editor.commit();
    }

    /**
     * Lee un valor booleano de las preferencias, con el valor por defecto si no existe la propiedad.
     */

    private static boolean getBoolean(Context context,String prefs, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        // Any stored int other than 1 reads as false. A default of true only holds while the key
        // is absent.
        int value = sp.getInt(key, defValue ? 1 : 0);
        return value == 1 ? true : false;
    }
}
