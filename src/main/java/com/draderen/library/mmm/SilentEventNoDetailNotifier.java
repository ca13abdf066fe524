package com.draderen.library.mmm;

import android.util.Log;

class SilentEventNoDetailNotifier implements Runnable {
    /**
     * values needs at least two elements; the third onCampaignEvent argument is always null.
     */
    SilentEventNoDetailNotifier(final MmmManager mmm, int p0, String[] p1) {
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
            campaignListener.onCampaignEvent(values[0], values[1], null);
        }
    }
}
