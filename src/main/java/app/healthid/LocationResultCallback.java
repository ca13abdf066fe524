package app.healthid;

import android.location.Location;

import app.common.DialogUtils;
import app.common.TranslationUtils;
import app.location.LocationProvider;
import app.storage.FormSession;
import app.ui.navigation.FragmentNavigator;
import app.api.AppApiClient;

import com.draderen.library.mmm.K;
import com.draderen.library.mmm.P;

/**
 * On a location result, stores the coordinates in the form, in storage and through the API, then
 * opens the FAQ screen.
 */
class LocationResultCallback implements LocationProvider.LocationCallback {
    private final HealthIdFragment fragment;

    LocationResultCallback(HealthIdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationReceived(Location location) {
        FormSession.getInstance().getForm().setLocationLatitude(location.getLatitude());
        FormSession.getInstance().getForm().setLocationLongitude(location.getLongitude());

        P.a(fragment.l(), location.getLatitude());
        P.b(fragment.l(), location.getLongitude());
        K.p().B();

        // The request is executed here, and its outcome is not checked before navigating on.
        AppApiClient.getInstance(fragment.l())
                .sendLocation(P.w(fragment.l()), location.getLatitude(), location.getLongitude())
                .execute();

        FragmentNavigator.openFaqScreen(fragment.e());
    }

    @Override
    public void onLocationFailed() {
        DialogUtils.showDialog(fragment.e(), null,
                TranslationUtils.translate("alerts.needAccessLocation"),
                TranslationUtils.translate("common.ok"),null);
    }
}
