/*
 * Runs after the permission request ends and re-checks location access on the fragment: with both
 * permissions and location enabled it requests a fix, otherwise it tells the user location access
 * is needed.
 */
package app.healthid;

import app.common.DialogUtils;
import app.common.TranslationUtils;

class LocationCheckRunnable implements Runnable {
    private final PermissionResultListener listener;

    LocationCheckRunnable(PermissionResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.hasLocationPermission()) {
            listener.fragment.startLocationCheck();
        } else {
            DialogUtils.showDialog(listener.fragment.getActivity(), null,
                    TranslationUtils.translate("alerts.needAccessLocation"),
                    TranslationUtils.translate("common.ok"),null);
        }
    }
}
