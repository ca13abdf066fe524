package com.draderen.library.lottusse;

/**
 * Runnable used to dispatch only the onContentUpdated()
 * callback when notifying listeners.
 */
class ContentUpdatedNotifier implements Runnable {
	final ContentManager owner;
	final UpdateResult result;
	/**
	 * Passed to listeners as the file path argument of onContentUpdated.
	 */
	final String message;

	ContentUpdatedNotifier(ContentManager owner, UpdateResult result, String message) {
		this.owner = owner;
		this.result = result;
		this.message = message;
	}

	@Override
	public void run() {
		// Listeners are called one after another on the thread that runs this.
		for (UpdateListener listener : owner.listeners) {
			listener.onContentUpdated(result, message);
		}
	}
}
