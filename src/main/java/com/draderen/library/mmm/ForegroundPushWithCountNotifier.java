package com.draderen.library.mmm;

import android.util.Log;

class ForegroundPushWithCountNotifier implements Runnable {
    ForegroundPushWithCountNotifier(final MmmManager mmm, int p0, String p1, int p2, String p3, String p4, boolean p5, String p6, int p7) {
        this.manager = mmm;
        this.type = p0;
        this.message = p1;
        this.priority = p2;
        this.title = p3;
        this.body = p4;
        this.flag = p5;
        this.extra = p6;
        this.count = p7;
    }

    final MmmManager manager;

    final int type;
    final String message;
    final int priority;
    final String title;
    final String body;
    final boolean flag;
    final String extra;
    final int count;

    @Override
    public void run() {
        // type serves both as the campaign id for the inbox copy and as the listener's id, and the
        // copy is made before any listener runs.
        CampaignInboxStore.copyCampaignToInbox(type);

        Log.d("MMM_LIBRARY", "mmmAppReceivedForegroundPushNotificationFromMMM: " + type +
                " Message: " + message);
        for (CampaignListener campaignListener : manager.listeners) {
            // count is forwarded exactly as received.
            campaignListener.onGeofenceCampaign(message, priority, title, body, flag, type, extra, count);
        }
    }
}
