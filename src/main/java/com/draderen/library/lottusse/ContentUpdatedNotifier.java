package com.draderen.library.lottusse;

/**
 * Runnable used to dispatch only the onContentUpdated()
 * callback when notifying listeners.
 */
class ContentUpdatedNotifier implements Runnable {
	final ContentManager owner;
	final UpdateResult result;
	/**
	 * Name of the content, passed to listeners as the second argument of onContentUpdated.
	 */
	final String key;

	ContentUpdatedNotifier(ContentManager owner, UpdateResult result, String key) {
		this.owner = owner;
		this.result = result;
		this.key = key;
	}

	@Override
	public void run() {
		// Listeners are called one after another on the thread that runs this.
		for (UpdateListener listener : owner.listeners) {
			listener.onContentUpdated(result, key);
		}
	}
}
