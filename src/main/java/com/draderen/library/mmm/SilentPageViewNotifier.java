package com.draderen.library.mmm;

import android.util.Log;

/**
 * Hands the message to each listener's onMessage; type is only logged and never passed on.
 */
class SilentPageViewNotifier implements Runnable {
    SilentPageViewNotifier(final MmmManager mmm, int p0, String p1) {
        this.manager = mmm;
        this.type = p0;
        this.message = p1;
    }

    final MmmManager manager;

    final int type;
    final String message;

    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmDidReceiveSilentRequestToTrackAnalyticsPageView: " + type);
        for (CampaignListener campaignListener : manager.listeners) {
            campaignListener.onMessage(message);
        }
    }
}
