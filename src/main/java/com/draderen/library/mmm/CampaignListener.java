package com.draderen.library.mmm;

/**
 * Callbacks for campaign, inbox, geofence, check-in and token events. The notifiers in this
 * package call each listener in turn without catching exceptions, so a listener that throws stops
 * the ones after it.
 */
public interface CampaignListener {
    void onLocationUpdated(double latitude, double longitude);
    void onMessage(String message);
    void onCampaignAction(int code, String msg, int cid, String ct, int si);
    void onInboxMessage(String body);

    void onInboxCampaign(String msg, int c_id, String iu, String ct, boolean sbp, int sm, String CT);

    void onInboxCampaignWithCode(String msg, int c_id, String iu, String ct, boolean sbp, int sm, String CT, int c);
    void onInboxCampaignDetailed(String msg, int c_id, String iu, String ct, boolean sbp, int sm, String CT,
                                 long rd, long vd, long sd, long ed, long cd,
                                 boolean stp, String ce, double la, double lg , int rad, String descr);

    void onCampaignEvent(String type, String extra1, String extra2);

    void onUpdateFinished();
	/**
	 * Gets fixed codes -3 through -6 from their notifiers, or any code passed to
	 * CheckinErrorNotifier.
	 */
	void onCheckinError(int code);
    void onCampaignRemoved(String campaignId);

    void onGeofenceCampaign(String msg, int c_id, String iu, String ct, boolean sbp, int sm, String CT, int c);
    void onGeofenceCampaignDetailed(String msg, int c_id, String iu, String ct, boolean sbp, int sm, String CT,
                                    long rd, long vd, long sd, long ed, long cd,
                                    boolean stp, String ce, double la, double lg , int rad, String descr);
    void onInboxError(int code);
    /**
     * FirebaseTokenCallback only calls this with a non-null token.
     */
    void onTokenRegistered(String token);

	void onCheckinCompleted();
	void onErrorCode(int errorCode);

    void onUpdateComplete();
}
