package com.draderen.library.mmm;

import android.util.Log;

/**
 * Tells every listener about a geofence campaign received by push, with all its details. The
 * parameters are those of GeofenceTriggeredNotifier, in the same order.
 */
class GeofenceEventTask implements Runnable {
    GeofenceEventTask(final MmmManager mmm, int p0, String p1, int p2, String p3, String p4, boolean p5, final String p6, final long p7, final long p8, final long p9, final long p10, final long p11, final boolean p12, final String p13, final double p14, final double p15, final int p16, final String p17) {
        this.manager = mmm;
        this.type = p0;
        this.message = p1;
        this.priority = p2;
        this.title = p3;
        this.body = p4;
        this.flag = p5;
        this.extra = p6;
        this.startTime = p7;
        this.endTime = p8;
        this.enteredAt = p9;
        this.exitedAt = p10;
        this.dwellTime = p11;
        this.silent = p12;
        this.url = p13;
        this.latitude = p14;
        this.longitude = p15;
        this.radius = p16;
        this.regionId = p17;
    }

    final MmmManager manager;

    final int type;
    final String message;
    final int priority;
    final String title;
    final String body;
    final boolean flag;
    final String extra;
    final long startTime;
    final long endTime;
    final long enteredAt;
    final long exitedAt;
    final long dwellTime;
    final boolean silent;
    final String url;
    final double latitude;
    final double longitude;
    final int radius;
    final String regionId;

    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmGeofenceReceived: " + type + " Message: " + message);
        for (CampaignListener campaignListener : manager.listeners) {
            campaignListener.onGeofenceCampaignDetailed(message, priority, title, body, flag, type, extra,
                    startTime, endTime, enteredAt, exitedAt, dwellTime, silent, url, latitude, longitude, radius, regionId);
        }
    }
}
