/*
 * The manager and all eighteen values are kept by GeofenceTriggeredNotifier's constructor; this
 * class only replaces run, which logs the campaign id and message and calls the detailed callback
 * on each listener.
 */
package com.draderen.library.mmm;

import android.util.Log;

/**
 * Tells every listener about a geofence campaign received by push, with all its details. It holds
 * the values of GeofenceTriggeredNotifier, in the same order, and hands them to
 * onGeofenceCampaignDetailed instead.
 */
class GeofenceEventTask extends GeofenceTriggeredNotifier {
    GeofenceEventTask(final MmmManager mmm, int campaignId, String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, final String contentType, final long fromDate, final long toDate, final long retriggerInterval, final long silenceTime, final long maxTriggers, final boolean businessHoursOnly, final String groupName, final double latitude, final double longitude, final int radius, final String customTag) {
        super(mmm, campaignId, message, screenId, screenData, thumbUrl, showBigPic, contentType, fromDate, toDate, retriggerInterval, silenceTime, maxTriggers, businessHoursOnly, groupName, latitude, longitude, radius, customTag);
    }

    /**
     * super.run() is not called, so whatever the parent's run does is replaced, not added to.
     */
    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmGeofenceReceived: " + campaignId + " Message: " + message);
        for (CampaignListener campaignListener : manager.listeners) {
            // Argument order differs from the constructor: message comes first and campaignId
            // sixth, after showBigPic; the remaining values follow constructor order.
            campaignListener.onGeofenceCampaignDetailed(message, screenId, screenData, thumbUrl, showBigPic, campaignId, contentType,
                    fromDate, toDate, retriggerInterval, silenceTime, maxTriggers, businessHoursOnly, groupName, latitude, longitude, radius, customTag);
        }
    }
}
