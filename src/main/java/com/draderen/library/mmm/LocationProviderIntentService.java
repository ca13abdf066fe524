/*
 * Queued job that refreshes the manager only when location services have switched on or off since
 * the last recorded state. It records the new state first, so a repeated job with no change does
 * nothing.
 */
package com.draderen.library.mmm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

public class LocationProviderIntentService extends JobIntentService
{
	public static void startLocationWork(Context context,Intent intent)
	{
		// Job id 3000 differs from the fetch service's 1000; JobIntentService needs a stable id
		// for each service class.
		enqueueWork(context,LocationProviderIntentService.class, 3000,intent);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		Log.d("MMM_LIBRARY", "LocationProviderIntentService onHandleWork: " + intent.toString());

			boolean lastLocationServicesEnabled = MmmPreferences.isLastLocationServicesEnabled(this);
			boolean currentLocationServicesEnabled = MmmManager.isLocationEnabled(this);
			//provider changed refresh
			if (lastLocationServicesEnabled != currentLocationServicesEnabled) {
				MmmPreferences.setLastLocationServicesEnabled(this, currentLocationServicesEnabled);

				MmmManager.getInstance().refresh(false);
			}

	}
}
