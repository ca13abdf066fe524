/*
 * Logs each received broadcast with its intent under MMM_LIBRARY, then hands context and intent to
 * BackgroundFetchIntentService.startFetch.
 */
package com.draderen.library.mmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Geofences registered with Play services do not survive a reboot, so after boot the background
 * fetch job refreshes the regions and the inbox.
 */
public class BootCompleteBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MMM_LIBRARY", "BootCompleteBroadcastReceiver onReceive: " + intent.toString());

		// The boot intent is passed on unchanged; what happens with it is up to startFetch.
		BackgroundFetchIntentService.startFetch(context, intent);
	}
}
