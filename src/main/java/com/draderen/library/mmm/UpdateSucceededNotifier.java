/*
 * Reaches the listeners through task.manager at run time and calls onUpdateComplete on each,
 * passing no values.
 */
package com.draderen.library.mmm;

/**
 * Tells every listener that the inbox and geofence update finished.
 */
class UpdateSucceededNotifier implements Runnable {

	final UpdateInboxAndGeofencesTask task;

	UpdateSucceededNotifier(UpdateInboxAndGeofencesTask task) {
		this.task = task;
	}

	public void run() {
		for (CampaignListener l : task.manager.listeners) {
			l.onUpdateComplete();
		}
	}
}
