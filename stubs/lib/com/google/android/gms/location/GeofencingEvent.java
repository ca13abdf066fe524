package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GeofencingEvent (play-services-location): reads back what
 * GeofencingApi put into the intent it sent: the transition and the triggering geofences.
 */
public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.GeofencingEvent.transition";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.GeofencingEvent.requestIds";

    private final int geofenceTransition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        geofenceTransition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null)
            for (String requestId : requestIds)
                triggeringGeofences.add(new Geofence.Builder().setRequestId(requestId).build());
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    /** GeofencingApi sends no error events. */
    public boolean hasError() {
        return false;
    }

    public int getErrorCode() {
        return -1;
    }

    public int getGeofenceTransition() {
        return geofenceTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
