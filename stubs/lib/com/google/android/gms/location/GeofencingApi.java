package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' GeofencingApi (play-services-location): keeps the added fences
 * and watches every fix Android's LocationManager gives (its passive provider). When a fix enters
 * fences, it sends their PendingIntent with the transition and the request ids, which
 * GeofencingEvent.fromIntent reads back.
 */
public class GeofencingApi {
    private final List<Fence> fences = new ArrayList<>();
    private final android.location.LocationListener watcher = this::onLocationChanged;
    private Context context;

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        boolean inside;

        Fence(Geofence geofence, PendingIntent pendingIntent, boolean inside) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.inside = inside;
        }
    }

    /**
     * A fence replaces the one with the same request id. A fence the device is already in counts as
     * entered, unless the request asks for an initial entry, which the next fix then reports.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        // Fences belong to the running app: another Application (a new run) starts without them.
        if (client.getContext().getApplicationContext() != context) {
            fences.clear();
            context = client.getContext().getApplicationContext();
        }
        LocationManager locationManager = LocationServices.getLocationManager(client);
        Location last = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        boolean initialEnter = (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
        for (Geofence geofence : request.getGeofences()) {
            removeFence(geofence.getRequestId());
            fences.add(new Fence(geofence, pendingIntent, !initialEnter && last != null && geofence.contains(last)));
        }
        // Only the passive provider is watched, so fences react only to fixes that some other
        // request obtains; Play services gets fixes for geofencing by itself.
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, watcher, Looper.getMainLooper());
        // Always success, with no limit on the number of fences, unlike Play services, which
        // refuses more than 100 per app and fails with GEOFENCE_NOT_AVAILABLE while location is
        // off.
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String requestId : requestIds)
            removeFence(requestId);
        if (fences.isEmpty())
            LocationServices.getLocationManager(client).removeUpdates(watcher);
        return new PendingResult<>(new Status(0));
    }

    private void removeFence(String requestId) {
        fences.removeIf(fence -> fence.geofence.getRequestId().equals(requestId));
    }

    private void onLocationChanged(Location location) {
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<>();
        for (Fence fence : fences) {
            boolean inside = fence.geofence.contains(location);
            if (inside && !fence.inside && fence.geofence.watchesEnter())
                entered.computeIfAbsent(fence.pendingIntent, key -> new ArrayList<>()).add(fence.geofence.getRequestId());
            fence.inside = inside;
        }
        for (Map.Entry<PendingIntent, ArrayList<String>> entry : entered.entrySet()) {
            Intent event = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, entry.getValue());
            try {
                entry.getKey().send(context, 0, event);
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent can no longer be told: its fences go, as in Play services.
                fences.removeIf(fence -> fence.pendingIntent == entry.getKey());
            }
        }
    }
}
