package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult (firebase-iid): the device's push token.
 */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
