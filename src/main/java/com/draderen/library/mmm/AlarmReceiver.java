/*
 * Receives an alarm broadcast, logs it, and passes the same intent to
 * BackgroundFetchIntentService.startFetch, which queues the fetch work.
 */
package com.draderen.library.mmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MMM_LIBRARY", "AlarmReceiver onReceive: " + intent.toString());

		BackgroundFetchIntentService.startFetch(context, intent);
	}
}
