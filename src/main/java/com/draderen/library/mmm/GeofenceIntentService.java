/*
 * Handles geofence intents in the background. enqueueGeofenceWork queues an intent under job id
 * 4000, and onHandleWork parses it as a GeofencingEvent. Error events are logged and dropped. Only
 * enter transitions with at least one triggering geofence reach MmmManager.handleGeofenceEvents;
 * other transition types are logged and ignored.
 */
package com.draderen.library.mmm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeofenceIntentService extends JobIntentService {

    public static void enqueueGeofenceWork(Context context, Intent intent) {
        // JobIntentService links queued work to this class through its job id, so every enqueue
        // here uses the same fixed value, 4000.
        enqueueWork(context, GeofenceIntentService.class, 4000, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("MMM_LIBRARY", "GeofenceIntentService onHandleWork: " + intent.toString());

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.d("MMM_LIBRARY", "Error transition geofence " + geofencingEvent.getErrorCode());
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        Log.d("MMM_LIBRARY", "Geofence transition detected " + geofenceTransition);

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {

            // Get the geofences that were triggered. A single event can trigger
            // multiple geofences.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            // An empty list is skipped, so the manager is never called with no geofences.
            if (triggeringGeofences.size() > 0) {
                MmmManager.getInstance().handleGeofenceEvents(triggeringGeofences);
            }
        }
    }
}
