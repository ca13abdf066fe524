package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (play-services-basement): the result code of
 * a connection; here connections always succeed.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
