package fr.zenberel.modules.common.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import fr.zenberel.modules.common.utils.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * One Play services location client and the listeners it feeds; updates arrive on the main thread.
 * The caller must hold a location permission.
 */
public class LocationManagerInstance {

    public interface OnConnectionListener {
        void onConnected();

        void onConnectionFailed();
    }

    private final Context context;
    private final Set<LocationListener> listeners = new HashSet<>();
    private FusedLocationProviderClient client;

    public LocationManagerInstance(Context context) {
        // Keeps the application context, so this long-lived object holds no activity.
        this.context = context.getApplicationContext();
    }

    public FusedLocationProviderClient getGoogleApiClient() {
        // Made on first use, and again after disconnectLocationClient drops it.
        if (client == null) {
            client = LocationServices.getFusedLocationProviderClient(context);
        }
        return client;
    }

    /**
     * onConnected once the updates are registered; onConnectionFailed when Play services refuse
     * them (missing, out of date, no permission).
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, LocationListener listener, OnConnectionListener connectionListener) {
        // Added before the result is known, so removeLocationUpdates can cancel a pending request;
        // taken out again if Play services refuse.
        listeners.add(listener);
        getGoogleApiClient().requestLocationUpdates(request, listener, Looper.getMainLooper())
                .addOnSuccessListener(result -> connectionListener.onConnected())
                .addOnFailureListener(e -> {
                    Logger.warn("Location updates refused", e);
                    listeners.remove(listener);
                    connectionListener.onConnectionFailed();
                });
    }

    public void removeLocationUpdates(LocationListener listener) {
        if (listeners.remove(listener)) {
            // client is set here: a listener is only in the set after getGoogleApiClient ran, and
            // disconnectLocationClient clears both together.
            client.removeLocationUpdates(listener);
        }
    }

    /**
     * Stops every update still registered and drops the client.
     */
    public void disconnectLocationClient() {
        for (LocationListener listener : listeners) {
            client.removeLocationUpdates(listener);
        }
        // A refusal arriving after this removes from an empty set, which does nothing.
        listeners.clear();
        client = null;
    }
}
