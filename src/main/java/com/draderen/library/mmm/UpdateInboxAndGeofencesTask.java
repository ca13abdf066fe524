/*
 * Runnable that syncs the inbox and geofences through the manager and skips the work while
 * manager.updating is true. It posts a success notifier for return code 0, or a failure notifier
 * carrying the code otherwise, to the main thread, then clears the flag.
 */
package com.draderen.library.mmm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class UpdateInboxAndGeofencesTask implements Runnable {

	final MmmManager manager;

	UpdateInboxAndGeofencesTask(MmmManager manager) {
		this.manager = manager;
	}

	public void run() {
		if (!manager.updating) {
			manager.updating = true;
			int returnCode = manager.syncInboxAndGeofences();
			if (returnCode == 0) {
				Log.d("MMM_LIBRARY", "UpdateInboxAndGeofences succeded");
				new Handler(Looper.getMainLooper()).post(new UpdateSucceededNotifier(this));
			} else {
				Log.d("MMM_LIBRARY", "UpdateInboxAndGeofences failed with error code: " + returnCode);
				new Handler(Looper.getMainLooper()).post(new UpdateFailedNotifier(this, returnCode));
			}
			manager.updating = false;
		}
	}
}
