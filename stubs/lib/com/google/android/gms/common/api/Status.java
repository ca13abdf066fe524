package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (play-services-base): the status code of an API call;
 * codes of 0 and below are success.
 */
public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
