package fr.zenberel.modules.skiplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.common.location.LocationManagerInstance;
import fr.zenberel.skiplus.modules.myfriends.core.services.ShareLocationService;
import fr.zenberel.stubs.ContentServerRule;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class);
        if (sourceId != 0) {
            intent.putExtra(MainActivity_.SOURCE_ID_EXTRA, sourceId);
        }
        // animations end at once
        ValueAnimator.setDurationScale(0);
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Opens SkiPlus and signs in with the e-mail, accepting the terms: the dashboard is shown.
     */
    public static MainActivity_ signIn(String email) {
        MainActivity_ activity = start(9);
        AlertDialog emailDialog = waitForDialog(null);
        find(emailDialog.getWindow().getDecorView(), EditText.class).get(0).setText(email);
        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(emailDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ShareLocationService.class));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        MainActivity_ activity = signIn(CLAIRE);
        View screen = activity.findViewById(fr.zenberel.app.R.id.container);
        tapRow(screen, "My friends");
        waitFor(() -> texts(screen).contains("Your code: KQ7M2P"));
        return activity;
    }

    /**
     * The next dialog shown after the given one.
     */
    public static AlertDialog waitForDialog(Dialog previous) {
        return (AlertDialog) waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != previous && dialog != null && dialog.isShowing() ? dialog : null;
        });
    }

    /**
     * Lets the stand-in answer and the main thread run until the value is there (not null or false).
     */
    public static <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 200; i++) {
            T found = value.get();
            if (found != null && !Boolean.FALSE.equals(found)) {
                return found;
            }
            idle();
        }
        fail("Nothing came");
        return null;
    }

    public static void idle() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * The texts shown under root, in order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Taps the dashboard or list row titled so.
     */
    public static void tapRow(View root, String title) {
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown() && title.equals(view.getText().toString())) {
                ((View) view.getParent()).performClick();
                idle();
                return;
            }
        }
        fail("No row " + title + " in " + texts(root));
    }

    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * What the stand-in serves at the path, or null.
     */
    public static String get(ContentServerRule contentServer, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(contentServer.server().getRootUrl() + path).openConnection();
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stands for Play services' location client, which cannot run here: it feeds the fixes to the
     * listeners registered.
     */
    public static class PlayServices extends LocationManagerInstance {
        private final Set<LocationListener> listeners = new HashSet<>();

        public PlayServices(Context context) {
            super(context);
        }

        @Override
        public void requestLocationUpdates(LocationRequest request, LocationListener listener, OnConnectionListener connectionListener) {
            listeners.add(listener);
            connectionListener.onConnected();
        }

        @Override
        public void removeLocationUpdates(LocationListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void disconnectLocationClient() {
            listeners.clear();
        }

        public void feed(Location location) {
            for (LocationListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(location);
            }
        }
    }
}
