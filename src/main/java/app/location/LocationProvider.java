/*
 * Delivers one location fix, or one failure, to a caller through Google Play services' fused
 * location API. requestLocation stores the callback and either connects the GoogleApiClient or, if
 * it is already connected, requests updates at once; onConnected requests them after a connection.
 * The first non-null fix goes to the callback, which is then cleared, and updates are removed. A
 * suspended or failed connection reports failure once. The context field must be set before any
 * request, and isLocationEnabled separately checks device settings and permission.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleApiClient client;
    private LocationRequest locationRequest;
    /**
     * Holds at most one pending caller. It is cleared after one delivery, so each request yields
     * at most one result.
     */
    private LocationCallback callback = null;
    Context context;

    public LocationProvider(){
    }

    public interface LocationCallback {
        void onLocationReceived(Location location);
        void onLocationFailed();
    }

    private void requestLocationUpdates(){
        LocationServices.FusedLocationApi.requestLocationUpdates(getClient(), getLocationRequest(), this);
    }

    private void removeLocationUpdates(){
        LocationServices.FusedLocationApi.removeLocationUpdates(getClient(), this);
    }

    /**
     * Built once: high accuracy, updates every 5000 ms, and only after moving at least 100 m.
     */
    LocationRequest getLocationRequest() {
        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setSmallestDisplacement(100.0F);
            locationRequest.setInterval(5000L);
        }
        return locationRequest;
    }

    /**
     * Built once. This object is registered as both listeners, so onConnected, onConnectionSuspended and
     * onConnectionFailed below receive the client's events.
     */
    GoogleApiClient getClient(){
        if(client==null) {
            GoogleApiClient.Builder newClient = new GoogleApiClient.Builder(context);
            newClient.addApi(LocationServices.API);
            newClient.addConnectionCallbacks(this);
            newClient.addOnConnectionFailedListener(this);
            this.client = newClient.build();
        }
        return client;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored and updates keep running until a real one arrives.
        if(location!=null){
            if(callback!=null){
                callback.onLocationReceived(location);
                // Cleared before updates are removed, so any late fix has no caller to reach.
                callback = null;
            }
            // Removes updates even when no callback is waiting, so the listener does not stay
            // registered.
            removeLocationUpdates();
        }
    }

    public void requestLocation(LocationCallback dataCallback){
        // Replaces any earlier pending callback, which then never hears back.
        this.callback = dataCallback;
        // If Play services is unavailable, nothing else happens and the callback is never called.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            // When isConnected() is false, only connect() runs here, and updates are requested from
            // onConnected.
            if(!getClient().isConnected())
                getClient().connect();
            else
                requestLocationUpdates();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Also runs after any later reconnect, so updates resume even after a fix has been
        // delivered.
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reports the failure once and drops the callback; updates are not removed here.
        if(callback!=null){
            callback.onLocationFailed();
            callback = null;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Same one-shot failure report as a suspended connection.
        if(callback!=null){
            callback.onLocationFailed();
            callback = null;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        // Starts at 0, which equals LOCATION_MODE_OFF, so a missing setting counts as location
        // off.
        int locationMode = 0;
        String locationProviders;
        boolean hasPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, either fine or coarse permission is enough.
            hasPermission = (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // Enabled only when the mode is not off and a location permission is granted.
            return (locationMode != Settings.Secure.LOCATION_MODE_OFF) && hasPermission;

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // API 19 to 22: only the mode is checked, with no runtime permission test.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Below API 19: any non-empty list of allowed providers counts as enabled.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

}
