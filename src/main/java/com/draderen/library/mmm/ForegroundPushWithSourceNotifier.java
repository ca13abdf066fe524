/*
 * When run, copies the campaign into CampaignInboxStore, logs the campaign id and message, and
 * calls onGeofenceCampaign on every listener of the manager with the values captured at
 * construction.
 */
package com.draderen.library.mmm;

import android.util.Log;

class ForegroundPushWithSourceNotifier implements Runnable {
    /**
     * campaignId comes second here but sixth in onGeofenceCampaign; it and screenId are both int,
     * so a swapped argument would still compile.
     */
    ForegroundPushWithSourceNotifier(final MmmManager mmm, int campaignId, String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, String contentType, int triggerSource) {
        this.manager = mmm;
        this.campaignId = campaignId;
        this.message = message;
        this.screenId = screenId;
        this.screenData = screenData;
        this.thumbUrl = thumbUrl;
        this.showBigPic = showBigPic;
        this.contentType = contentType;
        this.triggerSource = triggerSource;
    }

    final MmmManager manager;

    final int campaignId;
    final String message;
    final int screenId;
    final String screenData;
    final String thumbUrl;
    final boolean showBigPic;
    final String contentType;
    final int triggerSource;

    @Override
    public void run() {
        // The copy is made before any listener runs.
        CampaignInboxStore.copyCampaignToInbox(campaignId);

        Log.d("MMM_LIBRARY", "mmmAppReceivedForegroundPushNotificationFromMMM: " + campaignId +
                " Message: " + message);
        // Reads manager.listeners at run time, so listeners added after construction are included.
        for (CampaignListener campaignListener : manager.listeners) {
            // triggerSource is forwarded exactly as received.
            campaignListener.onGeofenceCampaign(message, screenId, screenData, thumbUrl, showBigPic, campaignId, contentType, triggerSource);
        }
    }
}
