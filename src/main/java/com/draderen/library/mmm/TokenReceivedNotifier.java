/*
 * Reaches the listeners through the owning FirebaseTokenCallback's manager and passes the captured
 * token, unchecked, to each one's onTokenRegistered.
 */
package com.draderen.library.mmm;

class TokenReceivedNotifier implements Runnable {
    TokenReceivedNotifier(final FirebaseTokenCallback callback, String token) {
        this.owner = callback;
        this.token = token;
    }

    final FirebaseTokenCallback owner;
    final String token;

    @Override
    public void run() {
        for (CampaignListener campaignListener :owner.manager.listeners) {
            campaignListener.onTokenRegistered(token);
        }
    }
}
