/*
 * Queues fetch work through JobIntentService; when the work runs, it marks a fetch as requested on
 * the shared MmmManager and asks it to refresh.
 */
package com.draderen.library.mmm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

public class BackgroundFetchIntentService extends JobIntentService
{
	public static void startFetch(Context context, Intent intent)
	{
		enqueueWork(context,BackgroundFetchIntentService.class, 1000,intent);
	}

	@Override
	protected void onHandleWork(Intent workIntent) {
			Log.d("MMM_LIBRARY", "BackgroundFetchIntentService onHandleWork: " + workIntent.toString());

			// The flag is set before refresh is called, so it is already in place when refresh
			// runs.
			MmmManager.getInstance().fetchRequested=true;
			MmmManager.getInstance().refresh(false);
	}
}
