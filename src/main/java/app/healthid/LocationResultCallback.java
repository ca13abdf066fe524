/*
 * Last step of the health id flow, created by HealthIdFragment.startLocationCheck; it reads the
 * fragment's context and activity only when a callback arrives.
 */
package app.healthid;

import android.location.Location;

import app.common.DialogUtils;
import app.common.TranslationUtils;
import app.location.LocationProvider;
import app.storage.FormSession;
import app.ui.navigation.FragmentNavigator;
import app.api.AppApiClient;

import com.draderen.library.mmm.MmmManager;
import com.draderen.library.mmm.MmmPreferences;

/**
 * On a location result, stores the coordinates in the form, in storage and through the API, then
 * opens the phone number screen.
 */
class LocationResultCallback implements LocationProvider.LocationCallback {
    private final HealthIdFragment fragment;

    LocationResultCallback(HealthIdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationReceived(Location location) {
        // The coordinates go into the same FormSession form that onSuccess filled with the health
        // id and its type.
        FormSession.getInstance().getForm().setLocationLatitude(location.getLatitude());
        FormSession.getInstance().getForm().setLocationLongitude(location.getLongitude());

        MmmPreferences.setLocationLatitude(fragment.getContext(), location.getLatitude());
        MmmPreferences.setLocationLongitude(fragment.getContext(), location.getLongitude());
        MmmManager.getInstance().syncRegistration();

        // The request carries the device id kept in MmmPreferences; the phone number screen opens
        // right after start() returns, and nothing here handles the request's result.
        AppApiClient.getInstance(fragment.getContext())
                .enterLocation(MmmPreferences.getDeviceId(fragment.getContext()), location.getLatitude(), location.getLongitude())
                .start();

        FragmentNavigator.openPhoneNumberScreen(fragment.getActivity());
    }

    @Override
    public void onLocationFailed() {
        // On failure the user stays on this screen and sees the same message LocationCheckRunnable
        // shows when access is missing.
        DialogUtils.showDialog(fragment.getActivity(), null,
                TranslationUtils.translate("alerts.needAccessLocation"),
                TranslationUtils.translate("common.ok"),null);
    }
}
