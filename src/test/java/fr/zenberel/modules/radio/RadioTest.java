/*
 * Robolectric tests of the radio list opened as source 7: tapping "Snow report" starts
 * RadioService, and the tests check the row's spinner and icon and the foreground notification
 * while Pause and Stop are sent. A second test shuts the content server so the stream errors and
 * expects the no-network toast. A third checks that a status broadcast sent after leaving the list
 * leaves home shown. Services are never run on their own: each intent the activity starts is taken
 * from its shadow and passed to one ServiceController with startCommand. openRadioAndTapSnowReport
 * must run first, since it sets the activity, list and service fields the helpers read.
 */
package fr.zenberel.modules.radio;

import static fr.zenberel.stubs.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.radio.service.RadioService;
import fr.zenberel.stubs.ContentServerRule;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    private MainActivity_ activity;
    private RecyclerView list;
    /**
     * Built from the first play intent; press() reuses it, so every later command reaches the same
     * service instance.
     */
    private ServiceController<RadioService> service;

    @Test
    public void listsTheRadiosAndPlaysPausesAndStopsOne() throws Exception {
        openRadioAndTapSnowReport();
        // Row 0 is a plain text header, so radio rows start at index 1.
        assertEquals("The resort's radios, live on the slopes.", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Zenberel FM", title(1));
        // An idle row shows the play icon and no spinner.
        assertRow(1, false, R.drawable.ic_play);

        // Just after the tap, before the 300 ms preparation ends, the tapped row shows the spinner
        // with the stop icon.
        assertRow(2, true, R.drawable.ic_stop);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // prepared, then a second of play
        assertRow(2, false, R.drawable.ic_stop);
        // The notification read is the last one the service passed to startForeground.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Snow report", notification.extras.getString(Notification.EXTRA_TEXT));
        assertActions(notification, "Pause", "Stop");
        // Tapping the notification's body reopens MainActivity_.
        assertEquals("fr.zenberel.app.MainActivity_", shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Action 0 of the first notification is Pause.
        press(notification.actions[0]);
        assertRow(2, false, R.drawable.ic_play);
        assertActions(shadowOf(service.get()).getLastForegroundNotification(), "Play", "Stop");

        // The first notification is reused: its action 1 is Stop, the same slot Stop holds in the
        // Play/Stop notification.
        press(notification.actions[1]);
        assertRow(2, false, R.drawable.ic_play);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Stopping must give up audio focus, with the service itself as the listener abandoned.
        assertEquals(service.get(), shadowOf(service.get().getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aStreamThatFailsTellsOfTheNetwork() throws Exception {
        // Stopped before the helper runs, so served() fails and an IO error is scheduled 1 ms into
        // playback.
        contentServer.server().stop();
        openRadioAndTapSnowReport();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // prepared, then a second of play
        // After the error the row falls back to the play icon with no spinner.
        assertRow(2, false, R.drawable.ic_play);
        assertEquals(activity.getString(R.string.lp_common_no_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListPausedAndResumedStopsListeningOnceLeft() {
        // Opened directly with no media info registered, so nothing here plays.
        ActivityController<MainActivity_> radio = Robolectric.buildActivity(MainActivity_.class,
                new Intent().putExtra(MainActivity_.SOURCE_ID_EXTRA, 7L)).setup();
        idle(5);
        radio.pause().resume(); // a dialog-style screen came over the list
        radio.get().onBackPressed();
        idle(5);
        // a stream that fails once the list is gone tells nothing to it
        radio.get().sendBroadcast(new Intent(RadioService.INTENT_ACTION).putExtra(RadioService.EXTRA_STATUS, RadioService.STATUS_ERROR));
        idle(1);
        // Home must still be visible once the error status has been broadcast and the looper has
        // run.
        assertEquals(View.VISIBLE, radio.get().findViewById(fr.zenberel.app.R.id.home).getVisibility());
    }

    private void openRadioAndTapSnowReport() throws Exception {
        // plays when the stand-in serves the stream, else fails once started; prepares in 300 ms
        String stream = contentServer.server().getRootUrl() + "/radio/snow-report.mp3";
        // 60 000 ms long, 300 ms to prepare.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 300);
        if (!served(stream)) {
            media.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        // Registered before the activity exists, keyed by the full URL, so the player the service
        // creates finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), media);

        activity = Robolectric.buildActivity(MainActivity_.class,
                new Intent().putExtra(MainActivity_.SOURCE_ID_EXTRA, 7L)).setup().get();
        idle(5);
        list = activity.findViewById(R.id.recyclerView);
        assertEquals("Snow report", title(2));

        list.getChildAt(2).performClick();
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(RadioService.ACTION_PLAY, play.getAction());
        // The intent carries the path relative to the server root, not the full URL the media info
        // is keyed by.
        assertEquals("radio/snow-report.mp3", play.getStringExtra(RadioService.EXTRA_URL));
        // Start id 1; press() sends its commands with start id 2.
        service = Robolectric.buildService(RadioService.class, play).create().startCommand(0, 1);
        idle(5);
    }

    private static boolean served(String url) {
        try {
            // Any exception, such as a refused connection, and any status other than 200 count as
            // not served.
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    private void press(Notification.Action action) throws Exception {
        // Sending the action's PendingIntent only records a started service; the next line
        // delivers it.
        action.actionIntent.send();
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
        idle(5);
    }

    private String title(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    /**
     * A row is loading when its progress bar is VISIBLE; the icon is checked by the resource id
     * its drawable was created from.
     */
    private void assertRow(int row, boolean loading, int icon) {
        View view = list.getChildAt(row);
        assertEquals(loading, view.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE);
        assertEquals(icon, shadowOf(((ImageView) view.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Checks both the count and the order of the action titles.
     */
    private static void assertActions(Notification notification, String... titles) {
        assertEquals(titles.length, notification.actions.length);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], notification.actions[i].title.toString());
        }
    }
}
