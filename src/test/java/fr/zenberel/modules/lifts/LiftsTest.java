/*
 * Robolectric screen tests of the lifts module against the content server: the station list, a
 * way's detail reached by tap, from another module or by search, the home widget counts, the empty
 * and error states, and answers that come late or after a pause. Each test opens the app through
 * launch and keeps the ActivityController for tearDown. Most checks walk the decor view with find,
 * which matches only visible text views, and tap with click, which acts on the enclosing list row.
 * Server routes are swapped or held per test to shape the answers.
 */
package fr.zenberel.modules.lifts;

import static fr.zenberel.stubs.Screens.idle;
import static fr.zenberel.stubs.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.stubs.ContentServer;
import fr.zenberel.stubs.ContentServerRule;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiftsTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    /**
     * Every test must set it, through start or launch, because tearDown uses it unchecked.
     */
    private ActivityController<MainActivity_> controller;
    /**
     * Set only by start; tests that call launch directly leave it null.
     */
    private View root;

    @After
    public void tearDown() {
        // stops the screen's one-minute refresh
        controller.pause().stop().destroy();
    }

    @Test
    public void theLiftsEntryShowsTheDomainAndItsStations() {
        start(1L);
        assertNotNull(find("Bellecombe"));
        assertNotNull(find("Le Plateau"));
        assertNotNull(find("Grande Face opens at 10:30 after avalanche control."));
    }

    @Test
    public void aWayOfAStationOpensItsDetailWithStateAndHoursUnderTheirTitles() {
        start(1L);
        // Tapping the station opens its ways and puts the station name in the toolbar.
        click(find("Le Plateau"));
        assertEquals("Le Plateau", title());
        click(find("Plateau Express"));
        assertWayDetail("Plateau Express", "Open", "8:30", "5:00");
        // the way's sector
        assertEquals("Plateau", title());
        // Back from the way's detail returns to the station, whose title shows again.
        controller.get().onBackPressed();
        idle(20);
        assertEquals("Le Plateau", title());
    }

    @Test
    public void aWayHandedOnByAnotherModuleOpensItsDetail() {
        start(1L);
        Lift lift = new Lift();
        lift.setId(101);
        lift.setMapId(12);
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        ((AbstractModuleFragment) shown).redirectDataModel(lift, -1, Action.VIEW);
        idle(20);
        assertWayDetail("Grand Plan", "Open", "8:45", "4:45");
    }

    @Test
    public void searchFindsAWayByPartOfItsName() {
        start(1L);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("ecur", false);
        idle(20);
        RecyclerView list = root.findViewById(R.id.searchList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        click(find("Écureuil"));
        assertWayDetail("Écureuil", "Open", null, null);
    }

    @Test
    public void theHomeWidgetShowsOpenAndTotalCounts() {
        // Source 0 launches onto the home screen, where the widget is shown.
        start(0L);
        assertEquals("3", text(R.id.liftOpen));
        assertEquals("5", text(R.id.liftTotal));
        assertEquals("4", text(R.id.slopeOpen));
        assertEquals("7", text(R.id.slopeTotal));
        assertEquals("1", text(R.id.linkOpen));
        assertEquals("2", text(R.id.linkTotal));
        // Two levels into the first child of slopesGroup, that column must hold four children.
        ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) root.findViewById(R.id.slopesGroup)).getChildAt(0)).getChildAt(0);
        assertEquals(4, column.getChildCount());
    }

    @Test
    public void anEmptyDomainShowsTheEmptyState() {
        contentServer.server().route("/moduleplr/1/detail", exchange -> ContentServer.respond(exchange, 200,
                "application/json", "{\"result\": {\"stations\": []}}".getBytes(StandardCharsets.UTF_8)));
        start(1L);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lp_common_state_empty).getVisibility());
        assertNull(find("Bellecombe"));
    }

    @Test
    public void aSectorAddedToAShownStationOpensOnATap() {
        String detail = contentServer.get("/moduleplr/1/detail");
        // Closes a new sector 9 named Combe, holding one lift, just before sector 3 and reopens
        // sector 3, so the station gains a second sector.
        String twoSectors = detail.replace("\"sectorId\": 3,", "\"sectorId\": 9, \"name\": \"Combe\", \"skilifts\": "
                + "[{\"id\": 109, \"name\": \"Combe Express\", \"type\": \"TS\", \"state\": \"O\", \"mapId\": 12}]}, {\"sectorId\": 3,");
        int[] answers = {0};
        contentServer.server().route("/moduleplr/1/detail", exchange -> ContentServer.respond(exchange, 200,
                "application/json", (answers[0]++ == 0 ? detail : twoSectors).getBytes(StandardCharsets.UTF_8)));
        start(1L);
        // one sector, opened
        click(find("Le Plateau"));
        // a minute on, the screen shows again and loads Le Plateau with a second sector
        DateTimeUtils.setCurrentMillisOffset(61_000);
        try {
            controller.pause().resume();
            idle(20);
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        // The new sector is shown closed, so its lift is not yet visible.
        assertNull(find("Combe Express"));
        ((View) find("Combe").getParent().getParent()).performClick();
        idle(20);
        assertNotNull(find("Combe Express"));
    }

    @Test
    public void leavingTheScreenBeforeItsAnswerComesKeepsTheAppRunning() {
        CountDownLatch left = new CountDownLatch(1);
        // The server holds its detail answer until the latch opens, here only after the user has
        // already gone back.
        contentServer.holdUntil("/moduleplr/1/detail", left);
        controller = launch(1L);
        controller.get().onBackPressed();
        left.countDown();
        idle(20);
        // back at home
        assertNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void anAnswerThatComesAfterThePauseStartsNoRefresh() throws Exception {
        CountDownLatch paused = new CountDownLatch(1);
        // holdUntil also returns the count of requests served on that route.
        AtomicInteger loads = contentServer.holdUntil("/moduleplr/1/detail", paused);
        controller = launch(1L);
        controller.pause();
        paused.countDown();
        idle(20);
        int answered = loads.get();
        // the one-minute refresh would have loaded again by now
        Thread.sleep(61_000);
        assertEquals(answered, loads.get());
    }

    @Test
    public void aFailedLoadTellsAnAnswerThatFailedFromAConnectionThatFailed() {
        // An HTTP 500 means the server answered, so the generic error text is expected.
        contentServer.server().route("/moduleplr/1/detail", exchange -> ContentServer.respond(exchange, 500,
                "text/plain", "Internal error".getBytes(StandardCharsets.UTF_8)));
        start(1L);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lp_common_state_error).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lp_common_error), text(R.id.lp_common_state_error));

        // With the server stopped the connection itself fails, giving the no-network text instead.
        contentServer.server().stop();
        controller.pause().resume();
        idle(20);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lp_common_no_network_error),
                text(R.id.lp_common_state_error));
    }

    private String title() {
        return ((Toolbar) root.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private void start(long sourceId) {
        controller = launch(sourceId);
        root = controller.get().getWindow().getDecorView();
        idle(20);
    }

    private void assertWayDetail(String name, String state, String start, String end) {
        View way = root.findViewById(R.id.detail);
        assertEquals(View.VISIBLE, way.getVisibility());
        assertEquals(name, ((TextView) way.findViewById(R.id.name)).getText().toString());
        assertEquals(state, ((TextView) way.findViewById(R.id.stateLabel)).getText().toString());
        if (start != null) {
            // The schedule value sits in the same parent as its label, found here by the label's
            // text.
            View row = find(RuntimeEnvironment.getApplication().getString(R.string.lp_lifts_detail_label_schedule));
            String hours = ((TextView) ((View) row.getParent()).findViewById(R.id.value)).getText().toString();
            // For Plateau Express the text must start with 8:30 and contain " - 5:00"; the text
            // itself is the failure message.
            assertTrue(hours, hours.startsWith(start) && hours.contains(" - " + end));
        }
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The shown text view that reads exactly text, or null.
     */
    private View find(String text) {
        return find(root, text);
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE is skipped with its whole subtree, so
     * text under an invisible parent is never found.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the list row holding the view.
     */
    private static void click(View view) {
        // The view must sit inside a RecyclerView; the walk stops at the list's direct child, taps
        // that row, then lets the screen settle.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(20);
    }
}
