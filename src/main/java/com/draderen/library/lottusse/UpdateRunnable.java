package com.draderen.library.lottusse;

/**
 * Runs a content update in background
 */
class UpdateRunnable implements Runnable {
	final ContentManager owner;

	UpdateRunnable(ContentManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The full sync runs on whatever thread executes this runnable.
		owner.syncAll();
	}
}
