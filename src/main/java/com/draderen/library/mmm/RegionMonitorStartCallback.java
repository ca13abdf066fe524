/*
 * Result callback for a request to start region monitoring. It logs success or the failing status
 * code, and in both cases then calls the manager's resetState.
 */
package com.draderen.library.mmm;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class RegionMonitorStartCallback implements ResultCallback<Status> {
    RegionMonitorStartCallback(final MmmManager mmm) {
        this.manager = mmm;
    }

    final MmmManager manager;

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            Log.d("MMM_LIBRARY", "Started monitoring regions");
        } else {
            Log.w("MMM_LIBRARY", "Monitoring regions failed: " + status.getStatusCode());
        }

        manager.resetState();
    }
}
