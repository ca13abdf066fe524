/*
 * Result callback for removing monitored regions. It logs success or the failing status code, then
 * always calls the manager's continueGeofenceOperation, so a failed removal does not stop that
 * call.
 */
package com.draderen.library.mmm;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class RegionMonitorStopCallback implements ResultCallback<Status> {
    RegionMonitorStopCallback(final MmmManager mmm) {
        this.manager = mmm;
    }

    final MmmManager manager;

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            Log.d("MMM_LIBRARY", "Stopped monitoring regions");
        } else {
            Log.w("MMM_LIBRARY", "Removing regions failed: " + status.getStatusCode());
        }

        manager.continueGeofenceOperation();
    }
}
