package com.google.android.gms.location;

import android.location.LocationManager;

/**
 * Stand-in for Google Play services' LocationRequest (play-services-location): how often and how
 * accurately FusedLocationProviderApi asks Android's LocationManager for fixes.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    static final int PRIORITY_NO_POWER = 105;

    private int priority = 102;
    private long interval = 3600000L;
    private float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    long getInterval() {
        return interval;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    /** High accuracy asks the GPS, no power only takes the fixes others get, the rest the network. */
    String getProvider() {
        if (priority == PRIORITY_HIGH_ACCURACY)
            return LocationManager.GPS_PROVIDER;
        // Balanced and low-power priorities both use the network provider here; Play services
        // chooses and fuses its sources by itself.
        return priority == PRIORITY_NO_POWER ? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
