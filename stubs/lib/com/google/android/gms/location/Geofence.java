package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

/**
 * Stand-in for Google Play services' Geofence (play-services-location): a circular region that
 * GeofencingApi watches, named by its request id.
 */
public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final int transitionTypes;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationTime;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
        transitionTypes = builder.transitionTypes;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        expirationTime = builder.expirationDuration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + builder.expirationDuration;
    }

    public String getRequestId() {
        return requestId;
    }

    boolean watchesEnter() {
        return (transitionTypes & GEOFENCE_TRANSITION_ENTER) != 0 && SystemClock.elapsedRealtime() < expirationTime;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    public static final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** A negative duration (NEVER_EXPIRE) keeps the fence until it is removed. */
        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        /**
         * Builds without checks here, unlike Play services, which throws IllegalArgumentException
         * when the request id, transition types or circular region was not set.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
