/*
 * Callbacks that a client of the library implements to learn about location updates, messages,
 * campaign actions, inbox and geofence campaigns, token registration, checkin and update progress,
 * and error codes. Listeners are held in the manager's listeners list. Runnable notifiers such as
 * CheckinErrorNotifier and LocationUpdateNotifier loop over that list and call each one. Because
 * this is an interface, an implementer must supply every method, including those it ignores.
 */
package com.draderen.library.mmm;

public interface CampaignListener {
    /**
     * Receives the latitude and longitude of the Location held by LocationUpdateNotifier.
     */
    void onLocationUpdated(double latitude, double longitude);
    void onMessage(String message);
    void onCampaignAction(int screenId, String screenData, int campaignId, String contentType, int triggerSource);
    void onInboxMessage(String body);

    void onInboxCampaign(String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, int campaignId, String contentType);

    void onInboxCampaignWithCode(String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, int campaignId, String contentType, int triggerSource);
    void onInboxCampaignDetailed(String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, int campaignId, String contentType,
                                 long fromDate, long toDate, long retriggerInterval, long silenceTime, long maxTriggers,
                                 boolean businessHoursOnly, String groupName, double latitude, double longitude, int radius, String customTag);

    void onCampaignEvent(String type, String extra1, String extra2);

    void onUpdateFinished();
	/**
	 * Receives the error code passed to CheckinErrorNotifier.
	 */
	void onCheckinError(int code);
    void onCampaignRemoved(String token);

    void onGeofenceCampaign(String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, int campaignId, String contentType, int triggerSource);
    void onGeofenceCampaignDetailed(String message, int screenId, String screenData, String thumbUrl, boolean showBigPic, int campaignId, String contentType,
                                    long fromDate, long toDate, long retriggerInterval, long silenceTime, long maxTriggers,
                                    boolean businessHoursOnly, String groupName, double latitude, double longitude, int radius, String customTag);
    void onInboxError(int code);
    void onTokenRegistered(String token);

	void onCheckinCompleted();
	void onErrorCode(int errorCode);

    void onUpdateComplete();
}
