/*
 * Receives Dexter's result for the two location permissions requested by HealthIdFragment and
 * defers the decision to LocationCheckRunnable, which reads the live permission state instead of
 * the report.
 */
package app.healthid;

import app.common.UiUtils;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

class PermissionResultListener implements MultiplePermissionsListener {

    final HealthIdFragment fragment;

    public PermissionResultListener(HealthIdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Continues the request without showing any rationale, so the system dialog appears
        // directly.
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport permission) {
        // Check the permissions again after a short delay
        UiUtils.postDelayed(new LocationCheckRunnable(this), 300);
    }
}
