/*
 * checkin runs on the thread that calls run, which waits until it returns; only the reporting
 * moves to the main looper.
 */
package com.draderen.library.mmm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs the check-in off the main thread and reports its result to the listeners on the main
 * looper: onUpdateFinished for success, onErrorCode for any other code. -101 (the same payload
 * was already sent this week) reports nothing.
 */
class RegistrationTask implements Runnable {

	final MmmManager manager;
	final String token;
	final boolean valid;

	RegistrationTask(MmmManager manager, String token, boolean valid) {
		this.manager = manager;
		this.token = token;
		this.valid = valid;
	}

	public void run() {
		final int code = manager.checkin(token, valid);
		Log.d("MMM_LIBRARY", "mmmCheckin: " + code);
		if (code == -101) {
			return;
		}
		// A new Handler on the main looper for each run; code is final so the posted Runnable can
		// read it, and manager.listeners is read only when that Runnable runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (CampaignListener l : manager.listeners) {
					if (code == 0) {
						l.onUpdateFinished();
					} else {
						l.onErrorCode(code);
					}
				}
			}
		});
	}
}
