/*
 * Reads manager.listeners when run, not when built, and each listener gets the same code the
 * MMM_LIBRARY log line shows.
 */
package com.draderen.library.mmm;

import android.util.Log;

/**
 * Logs and reports the fixed check-in error code -3 to every listener.
 */
class AnonymousCheckinHttpErrorNotifier implements Runnable {

	final MmmManager manager;

	AnonymousCheckinHttpErrorNotifier(MmmManager manager) {
		this.manager = manager;
	}

	public void run() {
		Log.d("MMM_LIBRARY", "mmmAnonymousUserPositionLoggingCheckinError: " + -3);
		for(CampaignListener l :manager.listeners) {
			l.onCheckinError(-3);
		}
	}
}
