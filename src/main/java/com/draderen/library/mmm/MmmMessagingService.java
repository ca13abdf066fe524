/*
 * Firebase calls both methods; each message and each new token goes unchanged to the MmmManager
 * returned by getInstance, and nothing is kept here.
 */
package com.draderen.library.mmm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands Firebase push messages and new tokens to MmmManager.
 */
public class MmmMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MmmManager.getInstance().handlePushMessage(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        MmmManager.getInstance().onTokenUpdated(token);
    }
}
