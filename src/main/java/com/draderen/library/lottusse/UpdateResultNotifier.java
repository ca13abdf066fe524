package com.draderen.library.lottusse;

/**
 * Runnable used to dispatch only the onUpdateFinished()
 * callback when notifying listeners.
 */
class UpdateResultNotifier implements Runnable {
	final ContentManager owner;
	final UpdateResult result;

	UpdateResultNotifier(ContentManager owner, UpdateResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void run() {
		// Walks the owner's listener collection directly, and every registered listener receives
		// the same result.
		for (UpdateListener listener : owner.listeners) {
			listener.onUpdateFinished(result);
		}
	}
}
