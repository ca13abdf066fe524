package com.draderen.library.mmm;

import android.util.Log;

/**
 * type is logged and also passed to listeners.
 */
class SilentPushNotifier implements Runnable {
    SilentPushNotifier(final MmmManager mmm, int p0, int p1, String p2, String p3, int p4) {
        this.manager = mmm;
        this.type = p0;
        this.id = p1;
        this.title = p2;
        this.body = p3;
        this.code = p4;
    }

    final MmmManager manager;

    final int type;
    final int id;
    final String title;
    final String body;
    final int code;

    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmAppReceivedSilentPushNotificationFromMMM: " + type);
        for (CampaignListener campaignListener : manager.listeners) {
            // The argument order differs from the field order: id, title, type, body, code.
            campaignListener.onCampaignAction(id, title, type, body, code);
        }
    }
}
