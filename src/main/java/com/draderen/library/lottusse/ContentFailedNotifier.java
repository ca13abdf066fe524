package com.draderen.library.lottusse;

/**
 * Runnable used to dispatch only the onContentFailed()
 * callback when notifying listeners.
 */
class ContentFailedNotifier implements Runnable {
	final ContentManager owner;
	final UpdateResult result;
	/**
	 * Name of the content, passed to listeners as the second argument of onContentFailed.
	 */
	final String key;

	ContentFailedNotifier(ContentManager owner, UpdateResult result, String key) {
		this.owner = owner;
		this.result = result;
		this.key = key;
	}

	@Override
	public void run() {
		// A listener that throws stops delivery to the listeners after it.
		for (UpdateListener listener : owner.listeners) {
			listener.onContentFailed(result, key);
		}
	}
}
