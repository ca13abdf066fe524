/*
 * Logs the campaign id and passes the first three entries of values, in order, to each listener's
 * onCampaignEvent. values needs at least three entries whenever any listener is registered; with
 * no listeners, the array is never read.
 */
package com.draderen.library.mmm;

import android.util.Log;

class SilentEventNotifier implements Runnable {
    SilentEventNotifier(final MmmManager mmm, int campaignId, String[] values) {
        this.manager = mmm;
        this.campaignId = campaignId;
        this.values = values;
    }

    final MmmManager manager;

    final int campaignId;
    final String[] values;

    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmDidReceiveSilentRequestToTrackAnalyticsEvent: " + campaignId);

        for (CampaignListener campaignListener : manager.listeners) {
            campaignListener.onCampaignEvent(values[0], values[1], values[2]);
        }
    }
}
