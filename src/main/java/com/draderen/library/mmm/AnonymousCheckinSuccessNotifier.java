/*
 * Writes nothing to the log, unlike the error notifiers; it reads manager.listeners when run and
 * reports success to each.
 */
package com.draderen.library.mmm;

/**
 * Calls onCheckinCompleted on every listener, in list order, with no arguments.
 */
class AnonymousCheckinSuccessNotifier implements Runnable {

	final MmmManager manager;

	AnonymousCheckinSuccessNotifier(MmmManager manager) {
		this.manager = manager;
	}

	public void run() {
		for(CampaignListener l : manager.listeners) {
			l.onCheckinCompleted();
		}
	}
}
