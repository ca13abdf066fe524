/*
 * Logs a fixed check-in error code of -7 and reports that same code to every registered campaign
 * listener's onCheckinError, in list order.
 */
package com.draderen.library.mmm;

import android.util.Log;

class AnonymousCheckinErrorNotifier implements Runnable {
    AnonymousCheckinErrorNotifier(final MmmManager mmm) {
        this.manager = mmm;
    }

    final MmmManager manager;

    @Override
    public void run() {
        Log.d("MMM_LIBRARY", "mmmAnonymousUserPositionLoggingCheckinError: -7");
        for (CampaignListener campaignListener : manager.listeners) {
            campaignListener.onCheckinError(-7);
        }
    }
}
