package com.draderen.library.mmm;

import android.util.Log;

class SilentEventNotifier implements Runnable {
    /**
     * values needs at least three elements, used in order as onCampaignEvent's arguments; a
     * shorter array throws in run().
     */
    SilentEventNotifier(final MmmManager mmm, int p0, String[] p1) {
        this.manager = mmm;
        this.type = p0;
        this.values = p1;
    }

    final MmmManager manager;

    final int type;
    final String[] values;

    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmDidReceiveSilentRequestToTrackAnalyticsEvent: " + type);

        for (CampaignListener campaignListener : manager.listeners) {
            campaignListener.onCampaignEvent(values[0], values[1], values[2]);
        }
    }
}
