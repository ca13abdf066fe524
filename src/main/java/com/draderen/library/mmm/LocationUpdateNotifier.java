/*
 * Runnable that logs the update and passes the stored Location's latitude and longitude to
 * onLocationUpdated of each listener in the manager's list.
 */
package com.draderen.library.mmm;

import android.location.Location;
import android.util.Log;

class LocationUpdateNotifier implements Runnable {

	final Location location;
	final MmmManager manager;

	LocationUpdateNotifier(MmmManager manager, Location location) {
		this.manager = manager;
		this.location = location;
	}

	public void run() {
		Log.d("MMM_LIBRARY", "mmmLocationUpdatedInBackground");
		for(CampaignListener l :manager.listeners) {
			l.onLocationUpdated(location.getLatitude(),location.getLongitude());
		}
	}
}
