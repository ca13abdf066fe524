package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage (firebase-messaging): a push message, whose data are the
 * string extras of the intent that delivered it.
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        // Keeps every string extra; Firebase leaves out its reserved keys, such as from.
        for (String key : bundle.keySet())
            if (bundle.get(key) instanceof String)
                data.put(key, bundle.getString(key));
        return data;
    }
}
