/*
 * Reads manager.listeners at run time, so listeners added after construction are included; the
 * code passed matches the one in the MMM_LIBRARY log line.
 */
package com.draderen.library.mmm;

import android.util.Log;

/**
 * Logs and reports the fixed check-in error code -4 to every listener.
 */
class AnonymousCheckinParseErrorNotifier implements Runnable {

	final MmmManager manager;

	AnonymousCheckinParseErrorNotifier(MmmManager manager) {
		this.manager = manager;
	}

	public void run() {
		Log.d("MMM_LIBRARY", "mmmAnonymousUserPositionLoggingCheckinError: " + -4);
		for(CampaignListener l :manager.listeners) {
			l.onCheckinError(-4);
		}
	}
}
