/*
 * Reaches the listeners through task.manager, read at run time; every listener gets onInboxError
 * with the one errorCode fixed at construction.
 */
package com.draderen.library.mmm;

/**
 * Reports the error code of a failed inbox and geofence update to every listener.
 */
class UpdateFailedNotifier implements Runnable {

	final UpdateInboxAndGeofencesTask task;
	final int errorCode;

	UpdateFailedNotifier(UpdateInboxAndGeofencesTask task, int errorCode) {
		this.task = task;
		this.errorCode = errorCode;
	}

	public void run() {
		for (CampaignListener l : task.manager.listeners) {
			l.onInboxError(errorCode);
		}
	}
}
