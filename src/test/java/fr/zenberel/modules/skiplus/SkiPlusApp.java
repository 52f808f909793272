package fr.zenberel.modules.skiplus;

import static fr.zenberel.stubs.Screens.find;
import static fr.zenberel.stubs.Screens.launch;
import static fr.zenberel.stubs.Screens.tapRow;
import static fr.zenberel.stubs.Screens.texts;
import static fr.zenberel.stubs.Screens.tick;
import static fr.zenberel.stubs.Screens.waitFor;
import static fr.zenberel.stubs.Screens.waitForDialog;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.common.location.LocationManagerInstance;
import fr.zenberel.skiplus.modules.myfriends.core.services.ShareLocationService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;


/**
 * The app as a person uses SkiPlus (source 9), its friends and its banner (source 14), against the
 * stand-in.
 */
public class SkiPlusApp {

    public static final String CLAIRE = "claire.martin@example.com";

    /**
     * Starts the app, opening the source when it is not 0.
     */
    public static MainActivity_ start(long sourceId) {
        // animations end at once
        ValueAnimator.setDurationScale(0);
        // The tick follows the launch, so callers get the activity only after work posted during
        // start-up has had its turn.
        MainActivity_ activity = launch(sourceId).get();
        tick();
        return activity;
    }

    /**
     * Opens SkiPlus and signs in with the e-mail, accepting the terms: the dashboard is shown.
     */
    public static MainActivity_ signIn(String email) {
        MainActivity_ activity = start(9);
        // Passing null waits for the first dialog shown. Passing a dialog already seen waits for a
        // newer one.
        AlertDialog emailDialog = waitForDialog(null);
        find(emailDialog.getWindow().getDecorView(), EditText.class).get(0).setText(email);
        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog after the e-mail one is the terms dialog, and its positive button accepts
        // them.
        waitForDialog(emailDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The "Days" row appears only once the dashboard has loaded, so its text marks the end of
        // sign-in.
        waitFor(() -> texts(activity.findViewById(fr.zenberel.app.R.id.container)).contains("Days"));
        return activity;
    }

    /**
     * Signs in as Claire, location allowed, and opens My friends from the dashboard. Sharing is not
     * running: binding to it without starting it gives nothing, and unbinding tells nothing, as on a
     * device.
     */
    public static MainActivity_ openFriends() {
        Application app = RuntimeEnvironment.getApplication();
        // These three settings must come before the activity starts, because opening My friends
        // binds to the sharing service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Binding to the sharing service then fails, as it does while that service is not running.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ShareLocationService.class));
        // Unbinding then leaves onServiceDisconnected uncalled.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        MainActivity_ activity = signIn(CLAIRE);
        View screen = activity.findViewById(fr.zenberel.app.R.id.container);
        tapRow(screen, "My friends");
        // The user's own code appears only once the friends screen has loaded.
        waitFor(() -> texts(screen).contains("Your code: KQ7M2P"));
        return activity;
    }

    /**
     * Stands for Play services' location client, which cannot run here: it feeds the fixes to the
     * listeners registered.
     */
    public static class PlayServices extends LocationManagerInstance {
        /**
         * A set, so a listener registered twice still gets each fix only once.
         */
        private final Set<LocationListener> listeners = new HashSet<>();

        public PlayServices(Context context) {
            super(context);
        }

        /**
         * Connects at once, inside the request call. The listener is added before the caller hears
         * of the connection.
         */
        @Override
        public void requestLocationUpdates(LocationRequest request, LocationListener listener, OnConnectionListener connectionListener) {
            listeners.add(listener);
            connectionListener.onConnected();
        }

        @Override
        public void removeLocationUpdates(LocationListener listener) {
            listeners.remove(listener);
        }

        /**
         * Drops every listener, so fixes fed afterwards reach no one.
         */
        @Override
        public void disconnectLocationClient() {
            listeners.clear();
        }

        /**
         * Delivers the fix synchronously, on the calling thread, to every listener registered at
         * that moment.
         */
        public void feed(Location location) {
            // Iterates over a copy, so a listener that unregisters while handling the fix causes
            // no ConcurrentModificationException.
            for (LocationListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(location);
            }
        }
    }
}
