/*
 * Receives geofence broadcasts, logs the intent, and passes that same intent to
 * GeofenceIntentService.enqueueGeofenceWork. The geofence handling therefore runs as queued job
 * work rather than inside onReceive.
 */
package com.draderen.library.mmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MMM_LIBRARY", "GeofenceBroadcastReceiver onReceive: " + intent.toString());

        //
        // Launches Deferred JobIntentService, passing Intent extras data
        //
        GeofenceIntentService.enqueueGeofenceWork(context, intent);
    }

}
