package com.draderen.library.lottusse;

/**
 * Runnable used to dispatch only the onContentUpdated()
 * callback when notifying listeners.
 */
class UpdateErrorNotifier implements Runnable {
	final ContentManager owner;
	final UpdateResult result; 
	final String message;

	UpdateErrorNotifier(ContentManager owner, UpdateResult result, String message) {
		this.owner = owner;
		this.result = result;
		this.message = message;
	}
	
	@Override
	public void run() {
		// Each listener of the owner receives this result and message through onContentUpdated, in
		// iteration order.
		for (UpdateListener listener : owner.listeners) {
			listener.onContentUpdated(result, message);
		}
	}
}
