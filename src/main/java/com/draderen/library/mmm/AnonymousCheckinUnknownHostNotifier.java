/*
 * The debug line is written before any listener is called, and every listener in manager.listeners
 * at run time gets the same -6.
 */
package com.draderen.library.mmm;

import android.util.Log;

/**
 * Logs and reports the fixed check-in error code -6 to every listener.
 */
class AnonymousCheckinUnknownHostNotifier implements Runnable {

	final MmmManager manager;

	AnonymousCheckinUnknownHostNotifier(MmmManager manager) {
		this.manager = manager;
	}

	public void run() {
		Log.d("MMM_LIBRARY", "mmmAnonymousUserPositionLoggingCheckinError: " + -6);
		for(CampaignListener l :manager.listeners) {
			l.onCheckinError(-6);
		}
	}
}
