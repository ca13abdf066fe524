package com.draderen.library.lottusse;

/**
 * Runnable used to dispatch only the onAllUpdatesFinished()
 * callback when notifying listeners.
 */
class AllUpdatesNotifier implements Runnable {
	final ContentManager owner;
	/**
	 * Holds the per-content results plus the overall result, and is handed to every listener as
	 * one object.
	 */
	final ContentUpdateResult status;

	AllUpdatesNotifier(ContentManager owner, ContentUpdateResult status) {
		this.owner = owner;
		this.status = status;
	}

	@Override
	public void run() {
		for (UpdateListener listener : owner.listeners) {
			listener.onAllUpdatesFinished(status);
		}
	}
}
