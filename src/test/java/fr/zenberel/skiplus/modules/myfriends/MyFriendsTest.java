/*
 * Drives the friends screen of the main activity against the local content server. It checks the
 * list order and labels, adding by code with each refusal toast, and that a removal shows on the
 * removed friend's server list. It also reads the piste map pin from a drawn frame and checks that
 * a list reload does not repeat after the screen is left. Helpers read rows by child index, fill
 * the add dialog and draw frames so the map's tiles load.
 */
package fr.zenberel.skiplus.modules.myfriends;

import static fr.zenberel.modules.skiplus.SkiPlusApp.openFriends;
import static fr.zenberel.stubs.Screens.find;
import static fr.zenberel.stubs.Screens.idle;
import static fr.zenberel.stubs.Screens.pixel;
import static fr.zenberel.stubs.Screens.rowNames;
import static fr.zenberel.stubs.Screens.tick;
import static fr.zenberel.stubs.Screens.waitFor;
import static fr.zenberel.stubs.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.components.runwaymap.TileView;
import fr.zenberel.stubs.ContentServer;
import fr.zenberel.stubs.ContentServerRule;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Claire's friends (stand-in: Lea shares her position with her, Hugo does not).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MyFriendsTest {

    /**
     * Starts the content server before each test and points the client config at it; tests read
     * and reroute its paths through this rule.
     */
    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void theListShowsTheFriendsWhoShareTheirPositionFirst() {
        MainActivity_ activity = openFriends();

        // The friend who shares comes first, ahead of one whose name sorts earlier.
        assertEquals(Arrays.asList("Lea Dubois", "Hugo Bernard"), names(activity));
        // Index 1 is the second row, the friend who does not share.
        assertEquals("Not sharing their location", text(row(activity, 1), R.id.visibility));
        assertEquals("My friends", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void addingByCodeAddsTheFriendAndAWrongCodeSaysWhy() {
        MainActivity_ activity = openFriends();

        // Three refusals come first: an unknown code, the user's own code and an existing friend's
        // code. Then a code typed in lowercase is accepted. Each call waits up to 200 ticks for
        // its exact toast.
        add(activity, "ZZZZ22", "No SkiPlus user has this code.");
        add(activity, "KQ7M2P", "This is your own code.");
        add(activity, "LD5R9W", "You are friends already.");
        add(activity, "mp2k6n", "Friend added.");

        // The added friend is appended after the existing two.
        assertEquals(Arrays.asList("Lea Dubois", "Hugo Bernard", "Marc Petit"), names(activity));
    }

    @Test
    public void removingAFriendRemovesThemOnBothSides() {
        MainActivity_ activity = openFriends();

        row(activity, 1).findViewById(R.id.lp_sp_myfriends_remove).performClick();

        // The row goes away asynchronously, so the list is polled rather than read once.
        waitFor(() -> names(activity).equals(Arrays.asList("Lea Dubois")));
        // Reads user 2's friend list straight from the server, so the removal must have reached
        // the other side too; get returns null on a non-200 answer.
        assertFalse(contentServer.get("/skiplus/users/2/friends").contains("Claire"));
    }

    @Test
    public void thePisteMapPlacesAFriendAtTheNearestSlopePoint() {
        MainActivity_ activity = openFriends();
        View screen = activity.findViewById(R.id.container);

        // Taps the text that reads exactly "Piste map (friends here: 1)"; findFirst().get() throws
        // if no such text is found.
        find(screen, TextView.class).stream().filter(view -> "Piste map (friends here: 1)".equals(view.getText().toString()))
                .findFirst().get().performClick();
        // Twenty tick-and-draw passes let the tile view load; the returned bitmap is the last
        // frame.
        Bitmap frame = settle(activity);

        // Lea's nearest slope point is on the Lynx, at (0.575, 0.4333) of the map: the pin's
        // bottom is there, its colour the dark placeholder (20, 20, 20) lit by the primary colour
        TileView map = ((RunwayMapView) activity.findViewById(R.id.map)).getTileView();
        // The pin point is given as fractions of the map's source size and converted to the tile
        // view's coordinates.
        PointF point = map.sourceToViewCoord(0.575f * map.getSWidth(), 0.4333f * map.getSHeight());
        // Reads 10 px left of and 6 px above the point; the colours are compared as hex strings so
        // a mismatch prints both readably.
        assertEquals(Integer.toHexString(0xFF2170B2), Integer.toHexString(pixel(frame, map, point, -10, -6)));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Friends on Piste map", toolbar.getTitle().toString());
        // Back leaves the map and must restore the list's title on the same toolbar.
        activity.onBackPressed();
        assertEquals("My friends", toolbar.getTitle().toString());
    }

    @Test
    public void leavingWhileTheListLoadsStopsItsReloads() {
        MainActivity_ activity = openFriends();
        // The current body is kept before the path is rerouted, so the held answer serves the same
        // JSON.
        byte[] friends = contentServer.get("/skiplus/users/1/friends").getBytes(StandardCharsets.UTF_8);
        AtomicInteger asked = new AtomicInteger();
        CountDownLatch left = new CountDownLatch(1);
        // the list asked again once it expires is answered after the user left, valid a minute
        contentServer.server().route("/skiplus/users/1/friends", exchange -> {
            // Counts every request; a second one would mean the list was still reloading after the
            // user left.
            asked.incrementAndGet();
            try {
                // Blocks the server thread until the test has gone back.
                left.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // One minute of validity, so a list still alive would ask again within the two minutes
            // idled below.
            exchange.getResponseHeaders().set("Expires", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusMinutes(1)));
            ContentServer.respond(exchange, 200, "application/json", friends);
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the list expires
        // Waits until the expired list's reload request has reached the server.
        waitFor(() -> asked.get() == 1);
        activity.onBackPressed(); // left while the answer is on its way
        // Lets the back press run before the held answer is released.
        tick();
        left.countDown();
        // Ten 50 ms passes let the answer arrive and be handled on the main thread.
        idle(10);
        // Runs past the new expiry; if a reload were still scheduled, asked would reach 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        idle(10);
        assertEquals(1, asked.get());
    }

    private static void add(MainActivity_ activity, String code, String message) {
        activity.findViewById(R.id.lp_sp_myfriends_add).performClick();
        // Passing null takes the first showing dialog, since none was open before.
        AlertDialog dialog = waitForDialog(null);
        // The first EditText found in the dialog's view tree gets the code.
        find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static List<String> names(MainActivity_ activity) {
        // The rows' R.id.name texts, in child order.
        return rowNames(activity.findViewById(R.id.lp_sp_myfriends_list));
    }

    private static View row(MainActivity_ activity, int position) {
        // getChildAt indexes laid-out child views, not adapter positions.
        return ((RecyclerView) activity.findViewById(R.id.lp_sp_myfriends_list)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Lets the map load: each pass draws a frame, as the display would; the last one is given.
     */
    private static Bitmap settle(MainActivity_ activity) {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view, which is laid out by then.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            // Each pass sleeps 50 ms and runs 20 ms of main-looper time before drawing, so tile
            // loads that start on a draw get to finish.
            tick();
            root.draw(new Canvas(frame));
        }
        return frame;
    }
}
