package fr.zenberel.modules.common.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import fr.zenberel.modules.common.R;

/**
 * The device's position for the whole app (one instance, see LocationManager_): the newest fix
 * the system holds, the GPS switch, and Play services updates.
 */
public class LocationManager {

    public interface OnRequestLocationUpdateReady {
        void requestLocationUpdateReady();
    }

    /**
     * Filled by LocationManager_ right after construction.
     */
    Context context;
    LocationManagerInstance locationManagerInstance;

    /**
     * The most recent fix among the enabled providers, or null without a permission or a fix.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        // Either fine or coarse permission is enough; with neither, no provider is asked.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        android.location.LocationManager system = systemLocationManager();
        Location best = null;
        // getProviders(true) lists only enabled providers, so a disabled provider's old fix is
        // ignored.
        for (String provider : system.getProviders(true)) {
            Location location = system.getLastKnownLocation(provider);
            // The newest fix wins, not the most accurate: a network fix one second newer beats a
            // GPS one.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public boolean isGpsActivated() {
        return systemLocationManager().isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks whether to open the location settings; the user switches the GPS on there.
     */
    public void askTurnOnGPS(Activity activity) {
        // Only opens the settings screen; nothing here checks the GPS again when the user returns.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.lp_common_gps_off_message)
                .setPositiveButton(R.string.lp_common_gps_settings, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * ready is called once the updates are registered; nothing is called if they are refused.
     */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener, final OnRequestLocationUpdateReady ready) {
        // Only success reaches ready; after a refusal the caller hears nothing.
        locationManagerInstance.requestLocationUpdates(request, listener, new LocationManagerInstance.OnConnectionListener() {
            @Override
            public void onConnected() {
                ready.requestLocationUpdateReady();
            }

            @Override
            public void onConnectionFailed() {
                // logged by LocationManagerInstance
            }
        });
    }

    public void removeLocationUpdates(LocationListener listener) {
        // Does nothing for a listener never registered or already removed.
        locationManagerInstance.removeLocationUpdates(listener);
    }

    private android.location.LocationManager systemLocationManager() {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
