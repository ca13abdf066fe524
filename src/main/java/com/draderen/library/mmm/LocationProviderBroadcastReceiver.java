/*
 * Receives location provider broadcasts, logs the intent, and hands that same intent, unchanged,
 * to LocationProviderIntentService.startLocationWork. It does no other work itself.
 */
package com.draderen.library.mmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocationProviderBroadcastReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MMM_LIBRARY", "LocationProviderBroadcastReceiver onReceive: " + intent.toString());

        //
        // Launches Deferred JobIntentService, passing Intent extras data
        //
        LocationProviderIntentService.startLocationWork(context, intent);
    }

}
