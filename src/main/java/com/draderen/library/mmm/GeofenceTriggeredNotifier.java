/*
 * Carries a geofence campaign together with its scheduling limits and its location. When run, it
 * logs the campaign and passes all eighteen values to each listener's onInboxCampaignDetailed.
 * None of the limits are evaluated here: the date window, retrigger interval, silence time,
 * trigger cap and business-hours flag are only forwarded, so whatever enforces them sits with the
 * listeners. The notifier keeps no state between runs, and each run notifies every registered
 * listener once.
 */
package com.draderen.library.mmm;

import android.util.Log;

class GeofenceTriggeredNotifier implements Runnable {
    /**
     * Parameters map onto the fields in order, so reordering them silently swaps same-typed values
     * such as the five longs.
     */
    GeofenceTriggeredNotifier(final MmmManager mmm, int campaignId, String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, final String contentType, final long fromDate, final long toDate, final long retriggerInterval, final long silenceTime, final long maxTriggers, final boolean businessHoursOnly, final String groupName, final double latitude, final double longitude, final int radius, final String customTag) {
        this.manager = mmm;
        this.campaignId = campaignId;
        this.message = message;
        this.screenId = screenId;
        this.screenData = screenData;
        this.thumbUrl = thumbUrl;
        this.showBigPic = showBigPic;
        this.contentType = contentType;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.retriggerInterval = retriggerInterval;
        this.silenceTime = silenceTime;
        this.maxTriggers = maxTriggers;
        this.businessHoursOnly = businessHoursOnly;
        this.groupName = groupName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.customTag = customTag;
    }

    final MmmManager manager;

    final int campaignId;
    final String message;
    final int screenId;
    final String screenData;
    final String thumbUrl;
    final boolean showBigPic;
    final String contentType;
    final long fromDate;
    final long toDate;
    final long retriggerInterval;
    final long silenceTime;
    final long maxTriggers;
    final boolean businessHoursOnly;
    final String groupName;
    final double latitude;
    final double longitude;
    /**
     * This is an int while the coordinates are doubles, so a fractional radius cannot be carried.
     */
    final int radius;
    final String customTag;

    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmGeofenceTriggered: " + campaignId + " Message: " + message);
        for (CampaignListener campaignListener : manager.listeners) {
            // The order follows the constructor except for campaignId, which moves from the front
            // to just after showBigPic; a listener that reads arguments by position must expect
            // this.
            campaignListener.onInboxCampaignDetailed(message, screenId, screenData, thumbUrl, showBigPic, campaignId, contentType,
                    fromDate, toDate, retriggerInterval, silenceTime, maxTriggers, businessHoursOnly, groupName, latitude, longitude, radius, customTag);
        }
    }
}
