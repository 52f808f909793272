/*
 * Signs in, taps the dashboard's start button and runs TrackingService_ by hand on a PlayServices
 * object that the test feeds with fixes. The fixes step 0.001° north with altitudes from
 * ALTITUDES. Totals are read from the service's last data broadcast, from today's Statistic row
 * for user 1, from the GPX file and from what the sync service uploads to the content server.
 * Pause, a second start, low battery, stop and power save mode are each driven through the service
 * or broadcasts.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.services;

import static fr.zenberel.modules.skiplus.SkiPlusApp.CLAIRE;
import static fr.zenberel.modules.skiplus.SkiPlusApp.signIn;
import static fr.zenberel.stubs.Screens.texts;
import static fr.zenberel.stubs.Screens.tick;
import static fr.zenberel.stubs.Screens.waitFor;
import static fr.zenberel.stubs.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.skiplus.SkiPlusApp.PlayServices;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService_;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFile;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.stubs.ContentServerRule;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class TrackingServiceTest {

    /**
     * A run down, a lift up, a second run down: altitudes of fixes 0.001° of latitude apart.
     */
    private static final double[] ALTITUDES = {2700, 2690, 2600, 2500, 2400, 2500, 2700, 2620, 2500};

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Not final, so a test can swap in a subclass before startTracking hands it to the service.
     */
    private PlayServices playServices = new PlayServices(app);
    /**
     * Null until startTracking, and set back to null once a test destroys the service itself, so
     * the cleanup below does not destroy it twice.
     */
    private ServiceController<TrackingService_> tracking;

    /**
     * Whether tracking is in progress is kept by the service class: the next test starts stopped.
     */
    @After
    public void stopTracking() {
        if (tracking != null) {
            tracking.destroy();
        }
    }

    @Test
    public void fixesGiveDistanceDropAndRunsAndBadFixesAreLeftOut() {
        startTracking();
        assertNotNull(shadowOf(tracking.get()).getLastForegroundNotification());
        for (int i = 0; i < ALTITUDES.length; i++) {
            fix(i);
            if (i == 3) {
                // Two fixes follow the fourth: one 0.1° north at 1800 m with 60 m accuracy, and
                // one at 45 m/s. Counted, they would add kilometres of distance, extra drop and a
                // top speed of 45, so the totals below show both were left out.
                playServices.feed(fix(45.4, 1800, 10, 60));
                playServices.feed(fix(45.4, 1800, 45, 5));
            }
        }

        // The last data broadcast holds the running totals after every fix.
        Intent data = lastBroadcast(TrackingService.INTENT_TRACKING_DATA_CHANGE);
        float[] line = new float[1];
        // The first and last good fixes are 8 × 0.001° of latitude apart on one longitude, about
        // 890 m; since every step goes straight north, the summed distance equals this line.
        Location.distanceBetween(45.3, 6.58, 45.3 + 0.001 * (ALTITUDES.length - 1), 6.58, line);
        assertEquals(line[0], data.getFloatExtra(TrackingService.INTENT_TRACKING_DATA_DISTANCE_EXTRA, 0), 0.5);
        // 90 m into the first run, then 100 and 100; 80 into the second, then 120
        assertEquals(490, data.getDoubleExtra(TrackingService.INTENT_TRACKING_DATA_HEIGHT_DIFFERENCE_EXTRA, 0), 0.001);
        assertEquals(2, data.getIntExtra(TrackingService.INTENT_TRACKING_DATA_DOWN_EXTRA, 0));
        assertEquals(2700, data.getDoubleExtra(TrackingService.INTENT_TRACKING_DATA_MAX_ALTITUDE_EXTRA, 0), 0.001);
        // fix(int) gives 12 m/s below 2600 m and 8 m/s otherwise, so 12 is the top good speed.
        assertEquals(12, data.getFloatExtra(TrackingService.INTENT_TRACKING_DATA_MAX_SPEED_EXTRA, 0), 0.001);
    }

    @Test
    public void pauseStopsRecording() {
        startTracking();
        fix(0);
        fix(1);
        fix(2);

        // Paused after the fixes at 2700, 2690 and 2600, so only the 90 m from 2690 to 2600 and
        // one run count.
        tracking.get().pauseTracking();
        for (int i = 3; i < ALTITUDES.length; i++) {
            fix(i);
        }

        // The default is true, so a missing extra also fails the check.
        assertFalse(lastBroadcast(TrackingService.INTENT_TRACKING_STATUS_CHANGE)
                .getBooleanExtra(TrackingService.INTENT_TRACKING_STATUS_RUNNING_EXTRA, true));
        Intent data = lastBroadcast(TrackingService.INTENT_TRACKING_DATA_CHANGE);
        assertEquals(1, data.getIntExtra(TrackingService.INTENT_TRACKING_DATA_DOWN_EXTRA, 0));
        assertEquals(90, data.getDoubleExtra(TrackingService.INTENT_TRACKING_DATA_HEIGHT_DIFFERENCE_EXTRA, 0), 0.001);
    }

    @Test
    public void aSecondStartKeepsTheDayAndAPauseBeforePlayServicesAnswerStopsRecording() {
        // The service's own connection listener is swapped for one that ignores both calls, so it
        // never hears that Play services connected.
        playServices = new PlayServices(app) {
            @Override
            public void requestLocationUpdates(LocationRequest request, LocationListener listener, OnConnectionListener connection) {
                // Play services has not answered yet
                super.requestLocationUpdates(request, listener, new OnConnectionListener() {
                    public void onConnected() {
                    }

                    public void onConnectionFailed() {
                    }
                });
            }
        };
        startTracking();
        fix(0);
        fix(1);
        fix(2);
        // A second start command, with startId 2, while tracking is on; the day's figures must
        // carry on rather than restart.
        tracking.startCommand(0, 2); // started again while tracking
        fix(3);

        // Paused after fixes 0 to 3: 90 m plus the 100 m from 2600 to 2500 gives the 190 below,
        // all in one run.
        tracking.get().pauseTracking();
        for (int i = 4; i < ALTITUDES.length; i++) {
            fix(i);
        }
        tracking.get().endTracking();
        Statistic today = today();
        assertEquals(190, today.getDenivele(), 0.001);
        assertEquals(1, today.getNbDown());
        // Well under a minute of tracked time; the duration is put in the failure message.
        assertTrue(String.valueOf(today.getDuration()), today.getDuration() < 60);
    }

    @Test
    public void stopWritesTheDayAndItsTrackAndTheSyncUploadsThem() throws Exception {
        startTracking();
        // Fixes 0 to 4, down to 2400 m, so five points.
        for (int i = 0; i < 5; i++) {
            fix(i);
        }
        // low battery: the day so far is written and uploaded
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5));
        tick();
        assertTrue(texts(waitForDialog(null).getWindow().getDecorView()).contains("Your tracking so far has been saved."));
        // Runs the sync the save started and returns the day's first track file once both it and
        // the day are marked sent.
        TrackingFile file = sync(false);
        // The uploaded GPX for that date holds the five points recorded so far.
        assertEquals(5, points(waitFor(() -> contentServer.get("/skiplus/users/1/tracks/" + file.getDate()))));
        for (int i = 5; i < ALTITUDES.length; i++) {
            fix(i);
        }

        // Destroying the service stops tracking and writes the day; tracking is cleared so the
        // cleanup does not destroy it again.
        tracking.destroy();
        tracking = null;
        Statistic today = today();
        assertEquals(490, today.getDenivele(), 0.001);
        assertEquals(2, today.getNbDown());
        assertEquals(4, today.getPointsDenivele());
        // The file on disk holds every good fix, all nine.
        assertEquals(ALTITUDES.length, points(new String(java.nio.file.Files.readAllBytes(
                TrackingFileHelper.getFile(app, file.getDate()).toPath()), StandardCharsets.UTF_8)));
        // Sent again since the file was already marked sent; the server must now hold all nine
        // points.
        sync(true);
        assertEquals(ALTITUDES.length, points(contentServer.get("/skiplus/users/1/tracks/" + file.getDate())));
        String days = contentServer.get("/skiplus/users/1/statistics");
        // The statistics JSON is matched as text, so its spacing and the comma after nbDown must
        // match exactly.
        assertTrue(days, days.contains("\"denivele\": 490.0") && days.contains("\"nbDown\": 2,"));
    }

    @Test
    public void theDashboardShowsTheRunningDayAndItsStopKeepsTheTimeTracked() throws Exception {
        MainActivity_ activity = startTracking();
        fix(0);
        fix(1);
        fix(2);
        // Lets the dashboard pick up the data broadcast.
        tick();
        View dashboard = activity.findViewById(fr.zenberel.app.R.id.container);
        // Shows 90 m of drop and 2700 m of top altitude after three fixes.
        assertTrue(texts(dashboard).toString(), texts(dashboard).containsAll(Arrays.asList("90 m", "2700 m")));
        // A real sleep, so at least one second of tracked time passes before the stop.
        Thread.sleep(1000);

        // The same button now stops tracking.
        activity.findViewById(R.id.tracking_button).performClick();
        tick();
        int seconds = today().getDuration();
        assertTrue(String.valueOf(seconds), seconds >= 1 && seconds < 60);
        // Claire's two synced days and today
        List<String> shown = texts(dashboard);
        // The text right after the "Days" label counts the user's two synced days plus today.
        assertEquals("3", shown.get(shown.indexOf("Days") + 1));
        // Once stopped, the running drop no longer shows.
        assertFalse(shown.contains("90 m"));
    }

    @Test
    public void powerSaveModeEndsTrackingAndTheDashboardOffersStartAgain() {
        MainActivity_ activity = startTracking();
        fix(0);
        // Robolectric's PowerManager shadow now reports power save mode; the broadcast then tells
        // the app it changed.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        tick();
        // The dashboard button offers to start again once the service has ended tracking.
        assertEquals("Start tracking", ((TextView) activity.findViewById(R.id.tracking_button)).getText().toString());
    }

    /**
     * Signs in, taps the dashboard's Start tracking and runs the service it starts, on the
     * stand-in of Play services' location; binding to it then gives it, as on a device.
     */
    private MainActivity_ startTracking() {
        // Granted before the tap that starts tracking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity_ activity = signIn(CLAIRE);
        activity.findViewById(R.id.tracking_button).performClick();
        // The tap only records a started intent; the service is built from that intent and run
        // here.
        tracking = Robolectric.buildService(TrackingService_.class, started(TrackingService_.class)).create();
        tracking.get().locationManager = playServices;
        tracking.startCommand(0, 1);
        // Registers the service's binder so the app's bindService calls reach this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(null, tracking.get().onBind(null));
        return activity;
    }

    /**
     * Runs the upload the tracking started, until the day's track file is sent (sent again when
     * the file was sent before).
     */
    private TrackingFile sync(boolean again) {
        // Starts the sync from the intent the app recorded for it.
        Robolectric.buildService(TrackingSyncService_.class, started(TrackingSyncService_.class)).create().startCommand(0, 1);
        return waitFor(() -> {
            Statistic today = today();
            // The first of the day's tracking files is the one checked.
            TrackingFile file = today.getTrackings().iterator().next();
            // Returning null keeps waitFor ticking until both the day and its file are sent.
            return today.isSent() && file.isSent() ? file : null;
        });
    }

    private Intent started(Class<?> service) {
        Intent intent;
        do {
            // Each call consumes one recorded start, so starts of other services are skipped and
            // lost to later calls.
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    private Statistic today() {
        LocalDate day = LocalDate.now();
        // User id 1, with today's day, month and year.
        return TrackingDBHelper.getInstance(app).searchStatisticWithIdUserAndDate(1, day.getDayOfMonth(), day.getMonthOfYear(), day.getYear());
    }

    private void fix(int i) {
        // Fix i lies 0.001° × i north of 45.3, at ALTITUDES[i], moving at 12 m/s below 2600 m or 8
        // m/s otherwise, with 5 m accuracy.
        playServices.feed(fix(45.3 + 0.001 * i, ALTITUDES[i], ALTITUDES[i] < 2600 ? 12 : 8, 5));
    }

    private static Location fix(double latitude, double altitude, float speed, float accuracy) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(6.58);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private Intent lastBroadcast(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // A matching action is the package name followed by the constant.
            if ((app.getPackageName() + action).equals(intent.getAction())) {
                found.add(intent);
            }
        }
        // Takes the latest match; with none, get(-1) throws and the test fails.
        return found.get(found.size() - 1);
    }

    private static int points(String gpx) {
        // Limit -1 keeps trailing empty parts, so the count is the number of "<trkpt" tags:
        // "a<trkpt b<trkpt " splits into three parts, giving 2.
        return gpx.split("<trkpt", -1).length - 1;
    }
}
