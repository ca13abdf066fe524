package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (play-services-base): the availability
 * check. The stand-ins in this folder do the work themselves, so they are always available.
 */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS in this stub; Play services returns a code such as SERVICE_MISSING when
        // the services are absent or out of date.
        return ConnectionResult.SUCCESS;
    }
}
