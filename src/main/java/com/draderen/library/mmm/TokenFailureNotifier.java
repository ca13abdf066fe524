/*
 * Reaches the listeners through the owning FirebaseTokenCallback's manager and passes each one a
 * fixed failure text through onInboxMessage, not through a token callback.
 */
package com.draderen.library.mmm;

class TokenFailureNotifier implements Runnable {
    TokenFailureNotifier(final FirebaseTokenCallback callback) {
        this.owner = callback;
    }

    final FirebaseTokenCallback owner;

    @Override
    public void run() {
        for (CampaignListener campaignListener : owner.manager.listeners) {
            campaignListener.onInboxMessage("Could not get token. Received token is null");
        }
    }
}
