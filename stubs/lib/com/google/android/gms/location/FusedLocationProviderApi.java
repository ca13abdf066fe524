package com.google.android.gms.location;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' FusedLocationProviderApi (play-services-location): delivers to
 * each listener, on the main looper, the fixes Android's LocationManager gives for its request.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> deliveries = new HashMap<>();

    /** A new request of the same listener replaces its earlier one. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener delivery = listener::onLocationChanged;
        deliveries.put(listener, delivery);
        // Fixes come from the one provider the priority picks, not fused from several sources as
        // in Play services, and nothing is returned where Play services returns a PendingResult.
        LocationServices.getLocationManager(client).requestLocationUpdates(request.getProvider(),
                request.getInterval(), request.getSmallestDisplacement(), delivery, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener delivery = deliveries.remove(listener);
        if (delivery != null)
            LocationServices.getLocationManager(client).removeUpdates(delivery);
    }
}
