/*
 * Lazily created single instance of ApiClient bound to the application context. The notifier is
 * cleared while the instance is built and then put back.
 */
package app.api;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppApiClient extends ApiClient {
    private static AppApiClient instance;
    private Context appContext;

    private AppApiClient(Context context){
        this.appContext = context;
    }

    public static AppApiClient getInstance(Context context){
        if(instance==null){
            OnViewChangedNotifier oldInstance = OnViewChangedNotifier.replaceNotifier(null);
            // The application context outlives any Activity, so the singleton keeps no Activity
            // alive.
            instance = new AppApiClient(context.getApplicationContext());
            instance.initContext();
            OnViewChangedNotifier.replaceNotifier(oldInstance);
        }
        return instance;
    }

    private void initContext(){
        // Copies the context into the inherited ApiClient field.
        this.context = appContext;
    }
}
