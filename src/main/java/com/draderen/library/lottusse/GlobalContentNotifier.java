/*
 * Captures one result and key at construction, so a later run delivers exactly those values to
 * whichever listeners the owner holds at that moment, not when this was built.
 */
package com.draderen.library.lottusse;

/**
 * Runnable used to dispatch only the onContentUpdated()
 * callback when notifying listeners.
 */
class GlobalContentNotifier implements Runnable {
	final ContentManager owner;
	final UpdateResult result; 
	final String key;

	GlobalContentNotifier(ContentManager owner, UpdateResult result, String key) {
		this.owner = owner;
		this.result = result;
		this.key = key;
	}
	
	@Override
	public void run() {
		// Each listener of the owner receives this result and key through onContentUpdated, in
		// iteration order.
		for (UpdateListener listener : owner.listeners) {
			listener.onContentUpdated(result, key);
		}
	}
}
