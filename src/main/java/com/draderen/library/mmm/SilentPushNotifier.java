package com.draderen.library.mmm;

import android.util.Log;

/**
 * The campaign id is logged and also passed to listeners.
 */
class SilentPushNotifier implements Runnable {
    SilentPushNotifier(final MmmManager mmm, int campaignId, int screenId, String screenData, String contentType, int triggerSource) {
        this.manager = mmm;
        this.campaignId = campaignId;
        this.screenId = screenId;
        this.screenData = screenData;
        this.contentType = contentType;
        this.triggerSource = triggerSource;
    }

    final MmmManager manager;

    final int campaignId;
    final int screenId;
    final String screenData;
    final String contentType;
    final int triggerSource;

    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmAppReceivedSilentPushNotificationFromMMM: " + campaignId);
        for (CampaignListener campaignListener : manager.listeners) {
            // The argument order differs from the field order: the screen comes before the campaign.
            campaignListener.onCampaignAction(screenId, screenData, campaignId, contentType, triggerSource);
        }
    }
}
