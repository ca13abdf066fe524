/*
 * Logs the campaign id and passes only the first entry of values to each listener's
 * onCampaignEvent, with null for both later arguments. values needs at least one entry whenever a
 * listener is registered, because values[0] is read inside the loop.
 */
package com.draderen.library.mmm;

import android.util.Log;

class SilentEventNoLabelNotifier implements Runnable {
    SilentEventNoLabelNotifier(final MmmManager mmm, int campaignId, String[] values) {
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
            campaignListener.onCampaignEvent(values[0], null, null);
        }
    }
}
