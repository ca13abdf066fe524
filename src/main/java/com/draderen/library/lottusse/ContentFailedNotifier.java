package com.draderen.library.lottusse;

/**
 * Runnable used to dispatch only the onContentFailed()
 * callback when notifying listeners.
 */
class ContentFailedNotifier implements Runnable {
	final ContentManager owner;
	final UpdateResult result;
	/**
	 * Passed to listeners as the remote URL argument of onContentFailed.
	 */
	final String message;

	ContentFailedNotifier(ContentManager owner, UpdateResult result, String message) {
		this.owner = owner;
		this.result = result;
		this.message = message;
	}

	@Override
	public void run() {
		// A listener that throws stops delivery to the listeners after it.
		for (UpdateListener listener : owner.listeners) {
			listener.onContentFailed(result, message);
		}
	}
}
