/*
 * Runnable that logs a checkin error code and passes it to onCheckinError of each listener in the
 * manager's list, on whichever thread runs it.
 */
package com.draderen.library.mmm;

import android.util.Log;

class CheckinErrorNotifier implements Runnable {

	final int errorCode;
	final MmmManager manager;

	CheckinErrorNotifier(MmmManager manager, int errorCode) {
		this.manager = manager;
		this.errorCode = errorCode;
	}

	public void run() {
		Log.d("MMM_LIBRARY", "mmmAnonymousUserPositionLoggingCheckinError: " + errorCode);
		for(CampaignListener l :manager.listeners) {
			l.onCheckinError(errorCode);
		}
	}
}
