package com.draderen.library.lottusse;

/**
 * Runnable used to dispatch only the onContentFailed()
 * callback when notifying listeners.
 */
class UpdateFailedNotifier implements Runnable {
	final ContentManager owner;
	final UpdateResult result;
	final String message;

	UpdateFailedNotifier(ContentManager owner, UpdateResult result, String message) {
		this.owner = owner;
		this.result = result;
		this.message = message;
	}

	@Override
	public void run() {
		// Each listener of the owner receives this result and message through onContentFailed, in
		// iteration order.
		for (UpdateListener listener : owner.listeners) {
			listener.onContentFailed(result, message);
		}
	}
}
