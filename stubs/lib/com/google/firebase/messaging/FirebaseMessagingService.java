package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase's FirebaseMessagingService (firebase-messaging). A push message reaches the
 * app as an intent to this service (action com.google.firebase.MESSAGING_EVENT, the data as string
 * extras); it is handed to onMessageReceived off the main thread, as Firebase does. The stand-in's
 * token never changes, so nothing calls onNewToken.
 */
public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executor.execute(() -> {
            // Every intent is taken as a message, whatever its action, unlike Firebase, which also
            // handles token and deletion events.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
