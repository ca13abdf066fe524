/*
 * Captures a push's values when constructed and, when run, passes them unchanged and in the same
 * order to the manager's downloadThumbnail. Nothing is checked or altered here, so null or empty
 * strings reach that method exactly as they were given.
 */
package com.draderen.library.mmm;

/**
 * Downloads a push's thumbnail and then posts its notification, with trigger source 0;
 * DeferredPushWithSourceRunnable passes a trigger source instead.
 */
class DeferredPushRunnable implements Runnable {
    DeferredPushRunnable(MmmManager mmm, String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, int campaignId, String contentType) {
        this.manager = mmm;
        this.message = message;
        this.screenId = screenId;
        this.screenData = screenData;
        this.thumbUrl = thumbUrl;
        this.showBigPic = showBigPic;
        this.campaignId = campaignId;
        this.contentType = contentType;
    }

    /**
     * Holds the manager so that the download can run at any time after construction, whenever this
     * runnable is executed.
     */
    final MmmManager manager;

    final String message;
    final int screenId;
    final String screenData;
    final String thumbUrl;
    final boolean showBigPic;
    final int campaignId;
    final String contentType;

    @Override
    public void run() {
        manager.downloadThumbnail(message, screenId, screenData, thumbUrl, showBigPic, campaignId, contentType, 0);
    }
}
