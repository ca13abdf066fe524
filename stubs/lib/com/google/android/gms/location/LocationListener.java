package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' LocationListener (play-services-location): receives the fixes
 * FusedLocationProviderApi delivers.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
