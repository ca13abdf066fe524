package com.draderen.library.lottusse;

/**
 * Runnable used to dispatch only the onContentFailed()
 * callback when notifying listeners.
 */
class UpdateFailedNotifier implements Runnable {
	final ContentManager owner;
	final UpdateResult result;
	final String key;

	UpdateFailedNotifier(ContentManager owner, UpdateResult result, String key) {
		this.owner = owner;
		this.result = result;
		this.key = key;
	}

	@Override
	public void run() {
		// Each listener of the owner receives this result and key through onContentFailed, in
		// iteration order.
		for (UpdateListener listener : owner.listeners) {
			listener.onContentFailed(result, key);
		}
	}
}
