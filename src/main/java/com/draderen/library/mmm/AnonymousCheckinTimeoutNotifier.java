/*
 * Runs over whatever manager.listeners holds at run time; every listener is called with -5,
 * matching the MMM_LIBRARY debug line written first.
 */
package com.draderen.library.mmm;

import android.util.Log;

/**
 * Logs and reports the fixed check-in error code -5 to every listener.
 */
class AnonymousCheckinTimeoutNotifier implements Runnable {

	final MmmManager manager;

	AnonymousCheckinTimeoutNotifier(MmmManager manager) {
		this.manager = manager;
	}

	public void run() {
		Log.d("MMM_LIBRARY", "mmmAnonymousUserPositionLoggingCheckinError: " + -5);
		for(CampaignListener l :manager.listeners) {
			l.onCheckinError(-5);
		}
	}
}
