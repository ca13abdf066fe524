package com.draderen.library.mmm;

import android.util.Log;

/**
 * Hands the screen data to each listener's onMessage; the campaign id is only logged and never
 * passed on.
 */
class SilentPageViewNotifier implements Runnable {
    SilentPageViewNotifier(final MmmManager mmm, int campaignId, String screenData) {
        this.manager = mmm;
        this.campaignId = campaignId;
        this.screenData = screenData;
    }

    final MmmManager manager;

    final int campaignId;
    final String screenData;

    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmDidReceiveSilentRequestToTrackAnalyticsPageView: " + campaignId);
        for (CampaignListener campaignListener : manager.listeners) {
            campaignListener.onMessage(screenData);
        }
    }
}
