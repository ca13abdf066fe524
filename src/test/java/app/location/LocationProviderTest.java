/*
 * Tests AppLocationProvider against Robolectric's shadow LocationManager: one request gets exactly
 * one simulated fix, and location counts as enabled only with the fine-location permission.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The singleton keeps the first context; later tests get their own application. */
    @After
    public void forgetInstance() throws Exception {
        // Reflection clears the private static field instance, so the next getInstance call builds
        // a fresh provider.
        Field instance = AppLocationProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void requestLocationHandsTheFixToTheCallbackOnce() {
        // Granting the permission first is what makes isLocationEnabled true; the last test shows
        // it false without it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(LocationProvider.isLocationEnabled(app));
        final List<Location> received = new ArrayList<>();
        AppLocationProvider.getInstance(app).requestLocation(new LocationProvider.LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {
                received.add(location);
            }

            @Override
            public void onLocationFailed() {
            }
        });
        // Running the main looper lets the request register with the LocationManager before the
        // first fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.3874);
        fix.setLongitude(2.1686);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // A 1e-9 tolerance, so the callback must get the coordinates exactly as set.
        assertEquals(41.3874, received.get(0).getLatitude(), 1e-9);
        assertEquals(2.1686, received.get(0).getLongitude(), 1e-9);

        // One fix only: updates were removed after it.
        Location later = new Location(fix);
        // Copying the fix keeps provider and time, so only the latitude differs and any second
        // delivery would be counted.
        later.setLatitude(42.0);
        shadowOf(locationManager).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void locationIsNotEnabledWithoutThePermission() {
        assertFalse(LocationProvider.isLocationEnabled(app));
    }
}
