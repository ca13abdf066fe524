/*
 * A Runnable that freezes every argument of one downloadThumbnail call, so the call can be posted
 * or scheduled and made later on whatever thread runs it.
 */
package com.draderen.library.mmm;

/**
 * Downloads a geofence campaign's thumbnail and then posts its notification, passing the trigger
 * source unchanged.
 */
class DeferredPushWithSourceRunnable implements Runnable {
    DeferredPushWithSourceRunnable(MmmManager mmm, String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, int campaignId, String contentType, int triggerSource) {
        this.manager = mmm;
        this.message = message;
        this.screenId = screenId;
        this.screenData = screenData;
        this.thumbUrl = thumbUrl;
        this.showBigPic = showBigPic;
        this.campaignId = campaignId;
        this.contentType = contentType;
        this.triggerSource = triggerSource;
    }

    final MmmManager manager;

    final String message;
    final int screenId;
    final String screenData;
    final String thumbUrl;
    final boolean showBigPic;
    final int campaignId;
    final String contentType;
    final int triggerSource;

    @Override
    public void run() {
        // Arguments go out in constructor order; campaignId and screenId are both int, so a swap
        // in either list would still compile.
        manager.downloadThumbnail(message, screenId, screenData, thumbUrl, showBigPic, campaignId, contentType, triggerSource);
    }
}
