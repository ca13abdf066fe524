/*
 * The log line and the callback carry -6, the same code as the unknown-host case, so a listener
 * cannot tell the two apart by code.
 */
package com.draderen.library.mmm;

import android.util.Log;

/**
 * Same effect as AnonymousCheckinUnknownHostNotifier: logs -6 and reports it to every listener.
 */
class AnonymousCheckinSocketErrorNotifier implements Runnable {

	final MmmManager manager;

	AnonymousCheckinSocketErrorNotifier(MmmManager manager) {
		this.manager = manager;
	}

	public void run() {
		Log.d("MMM_LIBRARY", "mmmAnonymousUserPositionLoggingCheckinError: " + -6);
		for(CampaignListener l :manager.listeners) {
			l.onCheckinError(-6);
		}
	}
}
