/*
 * Logs the campaign id and passes the first two entries of values to each listener's
 * onCampaignEvent, with null as the third argument. values needs at least two entries, or
 * values[1] throws once any listener is registered; with no listeners, values is never read.
 */
package com.draderen.library.mmm;

import android.util.Log;

class SilentEventNoDetailNotifier implements Runnable {
    SilentEventNoDetailNotifier(final MmmManager mmm, int campaignId, String[] values) {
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
            campaignListener.onCampaignEvent(values[0], values[1], null);
        }
    }
}
