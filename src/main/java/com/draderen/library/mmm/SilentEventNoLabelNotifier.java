package com.draderen.library.mmm;

import android.util.Log;

class SilentEventNoLabelNotifier implements Runnable {
    /**
     * Only values[0] is read, so one element is enough; the other two event arguments are always
     * null.
     */
    SilentEventNoLabelNotifier(final MmmManager mmm, int p0, String[] p1) {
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
            campaignListener.onCampaignEvent(values[0], null, null);
        }
    }
}
