package com.draderen.library.mmm;

import android.util.Log;

/**
 * Tells every listener about a geofence campaign received by push, with all its details. It holds
 * the values of GeofenceTriggeredNotifier, in the same order, and hands them to
 * onGeofenceCampaignDetailed instead.
 */
class GeofenceEventTask extends GeofenceTriggeredNotifier {
    GeofenceEventTask(final MmmManager mmm, int p0, String p1, int p2, String p3, String p4, boolean p5, final String p6, final long p7, final long p8, final long p9, final long p10, final long p11, final boolean p12, final String p13, final double p14, final double p15, final int p16, final String p17) {
        super(mmm, p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17);
    }

    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmGeofenceReceived: " + type + " Message: " + message);
        for (CampaignListener campaignListener : manager.listeners) {
            campaignListener.onGeofenceCampaignDetailed(message, priority, title, body, flag, type, extra,
                    startTime, endTime, enteredAt, exitedAt, dwellTime, silent, url, latitude, longitude, radius, regionId);
        }
    }
}
