package com.draderen.library.mmm;

import android.util.Log;

/**
 * Same effect as CheckinErrorMinus6Notifier: logs -6 and reports it to every listener.
 */
class CheckinErrorMinus6RetryNotifier implements Runnable {

	final MmmManager manager;

	CheckinErrorMinus6RetryNotifier(MmmManager manager) {
		this.manager = manager;
	}

	public void run() {
		Log.d("MMM_LIBRARY", "mmmAnonymousUserPositionLoggingCheckinError: " + -6);
		for(CampaignListener l :manager.listeners) {
			l.onCheckinError(-6);
		}
	}
}
