/*
 * Checks location sharing end to end. Choosing a duration flips the share button and starts
 * ShareLocationService with an end date. The service is then run by hand on a PlayServices object
 * the test feeds, and its fix reaches a friend's list on the content server. It stops itself once
 * two hours have passed on the main looper.
 */
package fr.zenberel.skiplus.modules.myfriends.core.services;

import static fr.zenberel.modules.skiplus.SkiPlusApp.openFriends;
import static fr.zenberel.stubs.Screens.waitFor;
import static fr.zenberel.stubs.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.skiplus.SkiPlusApp.PlayServices;
import fr.zenberel.skiplus.modules.myfriends.R;
import fr.zenberel.stubs.ContentServerRule;

import java.time.Duration;

import org.joda.time.DateTime;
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
public class ShareLocationServiceTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void sharingForTwoHoursShowsThePositionToFriendsThenStops() {
        MainActivity_ activity = openFriends();
        TextView share = activity.findViewById(R.id.lp_sp_myfriends_share);

        share.performClick();
        AlertDialog hours = waitForDialog(null);
        // Position 1 is the second duration offered, the one the end date check below shows to be
        // two hours.
        hours.getListView().performItemClick(null, 1, 1);

        assertEquals("Stop sharing my location", share.getText().toString());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DateTime end = (DateTime) started.getSerializableExtra(ShareLocationService.EXTRA_END_DATE);
        // Within 60,000 ms of now plus two hours, which absorbs the time between the tap and this
        // line.
        assertEquals(DateTime.now().plusHours(2).getMillis(), end.getMillis(), 60_000);
        // Built from the very intent the app started, so it carries the end date read above.
        ServiceController<ShareLocationService> sharing = Robolectric.buildService(ShareLocationService.class, started).create();
        PlayServices playServices = new PlayServices(activity);
        // Set before startCommand, so the service's location requests go to the object the test
        // feeds.
        sharing.get().locationManager = playServices;
        sharing.startCommand(0, 1);
        assertNotNull(shadowOf(sharing.get()).getLastForegroundNotification());

        playServices.feed(fix(45.3105));
        // Claire shares with Lea (3): Lea sees her there
        waitFor(() -> contentServer.get("/skiplus/users/3/friends").contains("\"latitude\": 45.3105"));

        // At 119 minutes the end date has not come yet; 2 more make 121, past it, so the service
        // must have stopped itself by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(119));
        assertFalse(shadowOf(sharing.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(shadowOf(sharing.get()).isStoppedBySelf());
    }

    private static Location fix(double latitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(6.5881);
        location.setAltitude(2300);
        // Stamped with the current wall-clock time.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
