package com.draderen.library.mmm;

/**
 * Delivers a newly received token to every listener registered on the callback's manager.
 */
class TokenReceivedNotifier implements Runnable {
    TokenReceivedNotifier(final FirebaseTokenCallback mmm, String token) {
        this.owner = mmm;
        this.message = token;
    }

    final FirebaseTokenCallback owner;
    final String message;

    @Override
    public void run() {
        for (CampaignListener campaignListener :owner.manager.listeners) {
            campaignListener.onTokenRegistered(message);
        }
    }
}
