/*
 * For a push logged as received in the foreground, run first copies the campaign into the inbox
 * store. It then logs the push and gives it to each registered listener's onGeofenceCampaign.
 */
package com.draderen.library.mmm;

import android.util.Log;

class ForegroundPushNotifier implements Runnable {
    ForegroundPushNotifier(final MmmManager mmm, int campaignId, String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, String contentType) {
        this.manager = mmm;
        this.campaignId = campaignId;
        this.message = message;
        this.screenId = screenId;
        this.screenData = screenData;
        this.thumbUrl = thumbUrl;
        this.showBigPic = showBigPic;
        this.contentType = contentType;
    }

    final MmmManager manager;

    final int campaignId;
    final String message;
    final int screenId;
    final String screenData;
    final String thumbUrl;
    final boolean showBigPic;
    final String contentType;

    @Override
    public void run() {
        // The copy is made once per run, before any listener is called, and happens even when no
        // listeners are registered.
        CampaignInboxStore.copyCampaignToInbox(campaignId);

        Log.d("MMM_LIBRARY", "mmmAppReceivedForegroundPushNotificationFromMMM: " + campaignId +
                " Message: " + message);
        for (CampaignListener campaignListener : manager.listeners) {
            // The trailing 0 is the trigger source; ForegroundPushWithSourceNotifier passes a real one.
            campaignListener.onGeofenceCampaign(message, screenId, screenData, thumbUrl, showBigPic, campaignId, contentType, 0);
        }
    }
}
