/*
 * When run, logs the campaign id with its message and hands the captured push to each registered
 * listener's onInboxCampaign. Unlike ForegroundPushNotifier, it copies nothing into the inbox
 * store; it only logs and notifies.
 */
package com.draderen.library.mmm;

import android.util.Log;

class DuplicatePushNotifier implements Runnable {
    DuplicatePushNotifier(final MmmManager mmm, int campaignId, String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, String contentType) {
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
        Log.d("MMM_LIBRARY", "mmmDuplicatedPushMessageReceived: " + campaignId +
                " Message: " + message);
        for (CampaignListener campaignListener : manager.listeners) {
            // The argument order differs from the constructor: the message comes first, and
            // campaignId moves to just after showBigPic.
            campaignListener.onInboxCampaign(message, screenId, screenData, thumbUrl, showBigPic, campaignId, contentType);
        }

    }
}
