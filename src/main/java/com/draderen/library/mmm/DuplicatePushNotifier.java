package com.draderen.library.mmm;

import android.util.Log;

/**
 * Forwards a repeated push to listeners as an inbox campaign. Unlike ForegroundPushNotifier, it
 * does not copy the campaign to the inbox first.
 */
class DuplicatePushNotifier implements Runnable {
    DuplicatePushNotifier(final MmmManager mmm, int p0, String p1, int p2, String p3, String p4, boolean p5, String p6) {
        this.manager = mmm;
        this.notificationId = p0;
        this.message = p1;
        this.priority = p2;
        this.title = p3;
        this.body = p4;
        this.flag = p5;
        this.extra = p6;
    }

    final MmmManager manager;

    final int notificationId;
    final String message;
    final int priority;
    final String title;
    final String body;
    final boolean flag;
    final String extra;

    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmDuplicatedPushMessageReceived: " + notificationId +
                " Message: " + message);
        for (CampaignListener campaignListener : manager.listeners) {
            campaignListener.onInboxCampaign(message, priority, title, body, flag, notificationId, extra);
        }

    }
}
