package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (firebase-common): the default app, which holds the
 * application context the other Firebase stand-ins work with.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        // Gives null before initializeApp here; Firebase throws IllegalStateException instead.
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
