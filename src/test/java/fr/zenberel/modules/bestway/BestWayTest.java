/*
 * Drives the route planner end to end. configure() opens it and moves to the settings screen.
 * chooseLocation, chooseTime and chooseLevel fill in the start, destination, departure time and
 * skier level through their child activities, and the go button asks the content server for a
 * route. Robolectric only records activities started for a result, so each child is built by hand
 * from the queued intent and its result is fed back with receiveResult. Every controller built
 * goes into controllers for tearDown. settle() runs pending work and keeps the last drawn frame in
 * screen, which pixel() reads to check colours at map points.
 */
package fr.zenberel.modules.bestway;

import static fr.zenberel.stubs.Screens.assertColor;
import static fr.zenberel.stubs.Screens.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.components.runwaymap.TileView;
import fr.zenberel.modules.bestway.core.parser.PPParser;
import fr.zenberel.modules.bestway.ui.SelectLocationActivity_;
import fr.zenberel.modules.bestway.ui.SelectPointActivity_;
import fr.zenberel.modules.bestway.ui.SkierLevelActivity_;
import fr.zenberel.modules.common.download.DownloadManager;
import fr.zenberel.stubs.ContentServer;
import fr.zenberel.stubs.ContentServerRule;
import fr.zenberel.stubs.Screens;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The route planner (source 4) on map 12 of the sample resort: route points 101 Village, 102 mid
 * station, 103 Col summit, 104 Crest summit, 106 Marmots junction; the stand-in computes the
 * routes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BestWayTest {

    /**
     * ARGB colours, fully opaque, expected where the start and stop pins are drawn.
     */
    private static final int START_PIN = 0xFF47BB7C;
    private static final int STOP_PIN = 0xFFC43EBE;
    // on the ways, in HD image pixels (plr/SlopeMapResource_12.json)
    private static final PointF GONDOLA = new PointF(780, 860);
    private static final PointF CREST_CHAIRLIFT = new PointF(990, 440);
    private static final PointF COL_CHAIRLIFT = new PointF(570, 420);
    private static final PointF CHAMOIS = new PointF(540, 390);
    private static final PointF EAGLE = new PointF(370, 590);
    private static final PointF VILLAGE = new PointF(800, 1080);
    private static final PointF CREST_SUMMIT = new PointF(1220, 240);

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    /**
     * Every activity this class builds, the main one and each child, so tearDown can destroy them
     * all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private MainActivity_ activity;
    /**
     * The frame from the last settle(); pixel() reads it, so it is only current right after a
     * settle.
     */
    private Bitmap screen;

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aRouteListsItsStepsInOrderAndDrawsThem() throws Exception {
        askVillageToCrestRoute();

        // The first two rows are the summary: start and end with their times, then the step count.
        // The steps follow, with the middle step showing its number 2 in front.
        assertEquals(Arrays.asList("Village gondola 10:00 AM Crest chairlift 10:11 AM", "3 steps",
                "Village gondola 10:00 AM", "2 Crest chairlift 10:05 AM", "Crest chairlift 10:11 AM"), rows());
        assertColor(Color.BLACK, pixel(GONDOLA), 30);
        assertColor(Color.BLACK, pixel(CREST_CHAIRLIFT), 30);
        // the pins (24 dp) stand on their points; the map is zoomed on the points, so the top one
        // is cut by the map's edge
        assertColor(START_PIN, pixel(VILLAGE, -24), 30);
        assertColor(STOP_PIN, pixel(CREST_SUMMIT, -8), 30);
        // The Col chairlift is not on this route, so its point must not be black.
        assertFalse(near(Color.BLACK, pixel(COL_CHAIRLIFT), 30));
    }

    @Test
    public void aMissingStartOrEndShowsItsError() throws Exception {
        configure();
        // With nothing chosen, the start error comes first; once a start is set, the destination
        // error shows instead.
        click(R.id.lets_go_button);
        assertDialog("Choose where you start.");

        chooseLocation(R.id.start_location_button, 1, "Chamois");
        click(R.id.lets_go_button);
        assertDialog("Choose your destination.");
    }

    @Test
    public void theSkierLevelChangesTheRoute() throws Exception {
        configure();
        chooseLocation(R.id.start_location_button, 1, "Chamois");
        chooseLocation(R.id.end_location_button, 1, "Marmots");

        // a beginner finds no green slope down from the Col
        click(R.id.lets_go_button);
        Dialog dialog = assertDialog("No route could be found for these choices.");
        // Exactly one dialog has been shown in this test, the error alone.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals(View.VISIBLE, find(R.id.lets_go_button).getVisibility());

        // Level 2 presses the second of SkierLevelActivity_'s three level buttons.
        chooseLevel(2);
        assertEquals("Intermediate: up to blue slopes", ((TextView) find(R.id.ski_level_textview)).getText().toString());
        click(R.id.lets_go_button);
        assertEquals(Arrays.asList("Chamois", "2 Edelweiss", "Marmots"), stepNames());
        // The route now runs over the Chamois point in the blue slope colour, and the Eagle point
        // is not red.
        assertColor(BestWayData.BLUE_SLOPE, pixel(CHAMOIS), 30);
        assertFalse(near(BestWayData.RED_SLOPE, pixel(EAGLE), 30));

        // Back returns to the settings with the destination kept, so only the level changes before
        // the next search.
        activity.onBackPressed();
        settle();
        assertEquals("Marmots", ((TextView) find(R.id.end_location_textview)).getText().toString());
        chooseLevel(3);
        click(R.id.lets_go_button);
        // At level 3 the middle step changes and the Eagle point is drawn in the red slope colour.
        assertEquals(Arrays.asList("Chamois", "2 Marmots", "Marmots"), stepNames());
        assertColor(BestWayData.RED_SLOPE, pixel(EAGLE), 30);
    }

    @Test
    public void goingToAWayOfThePisteMapMakesItTheDestination() throws Exception {
        // Source 2 is the piste map; the navigate button of the found way opens the planner with
        // it as the destination.
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class).putExtra(MainActivity_.SOURCE_ID_EXTRA, 2L));
        settle();
        click(R.id.searchButton);
        ((TextView) find(R.id.searchText)).setText("marm");
        settle();
        ViewGroup results = (ViewGroup) find(R.id.searchList);
        // Clicks the first result whose text contains "Marmots". If none does, nothing is clicked
        // and the assertions below fail.
        for (int i = 0; i < results.getChildCount(); i++) {
            if (text(results.getChildAt(i)).contains("Marmots")) {
                results.getChildAt(i).performClick();
                break;
            }
        }
        settle();
        click(R.id.navigate_to);

        assertEquals("Marmots", ((TextView) find(R.id.end_location_textview)).getText().toString());
        chooseLocation(R.id.start_location_button, 0, "Village gondola");
        click(R.id.lets_go_button);
        assertEquals(Arrays.asList("Village gondola", "2 Edelweiss", "Marmots"), stepNames());
    }

    @Test
    public void aRouteNoLongerFoundShowsItsError() throws Exception {
        askVillageToCrestRoute();
        activity.onBackPressed();
        settle();

        // the same choices again, once the stand-in finds no route (the chairlift closed)
        contentServer.server().route("/bestway/12/itinerary", exchange -> ContentServer.respond(exchange, 200,
                "application/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<ns2:checkPoints xmlns:ns2=\"http://data.example/mobmgrdata_1\">\n</ns2:checkPoints>\n").getBytes(StandardCharsets.UTF_8)));
        click(R.id.lets_go_button);
        assertDialog("No route could be found for these choices.");
    }

    @Test
    public void theLocationScreensWorkOnOnceTurned() throws Exception {
        // the slope data downloaded has a point of the Village gondola with no location
        String data = new String(RuntimeEnvironment.getApplication().getAssets().open("plr/SlopeMapResource_12.json").readAllBytes(), StandardCharsets.UTF_8);
        Files.write(Paths.get(new DownloadManager(RuntimeEnvironment.getApplication()).getFile("SlopeMapResource_12.json")),
                data.replace("{\"id\":1010,\"location\":{\"lat\":45.303,\"lng\":6.585},", "{\"id\":1010,").getBytes(StandardCharsets.UTF_8));
        configure();
        find(R.id.start_location_button).performClick();
        // The location screen is built from the queued intent and recreated, so everything below
        // is read after a configuration change.
        ActivityController<SelectLocationActivity_> select = turned(SelectLocationActivity_.class, shadowOf(activity).getNextStartedActivityForResult().intent);
        Location eagleTop = new Location("");
        eagleTop.setLatitude(45.3085);
        eagleTop.setLongitude(6.57875);
        // The fix is handed straight to the activity's listener, as the location service would
        // deliver it.
        select.get().onLocationChanged(eagleTop);
        Screens.settle(select.get(), 5);
        ViewPager pager = select.get().findViewById(R.id.view_pager);
        // Only the first five texts are compared; they must still reflect the fix after the
        // recreate.
        assertEquals(Arrays.asList("Current location", "Eagle", "Choose on the map", "Lifts", "Col chairlift"), Screens.texts(pager).subList(0, 5));

        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).requireView().findViewById(R.id.listView);
        // Picking item 1 of the first tab starts SelectPointActivity_. After its own recreate, its
        // container must hold exactly one RunwayMapView.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityController<SelectPointActivity_> point = turned(SelectPointActivity_.class, shadowOf(select.get()).getNextStartedActivityForResult().intent);
        assertEquals(1, Screens.find(point.get().findViewById(R.id.container), RunwayMapView.class).size());
    }

    /** Asks for the route from the Village gondola to the Crest chairlift, leaving at 10:00. */
    private void askVillageToCrestRoute() {
        configure();
        chooseLocation(R.id.start_location_button, 0, "Village gondola");
        chooseLocation(R.id.end_location_button, 0, "Crest chairlift");
        chooseTime(10, 0);
        click(R.id.lets_go_button);
    }

    /**
     * Opens the planner on source 4. go_to_button leads to the settings where the start, end, time
     * and level buttons live.
     */
    private void configure() {
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class).putExtra(MainActivity_.SOURCE_ID_EXTRA, 4L));
        settle();
        click(R.id.go_to_button);
    }

    /**
     * Opens the location list of the button, picks the named lift (tab 0) or slope (tab 1) and
     * hands the choice back.
     */
    private void chooseLocation(int button, int tab, String name) {
        find(button).performClick();
        // The planner only queues the intent; the child activity is built here from it.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity select = start(SelectLocationActivity_.class, started.intent);
        settle();
        ViewPager pager = select.findViewById(R.id.view_pager);
        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).requireView().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only PPParser.Partie items are compared by name, and other rows are skipped. If no
            // name matches, nothing is clicked and returnResult's finishing check fails.
            if (item instanceof PPParser.Partie && ((PPParser.Partie) item).getName().equals(name)) {
                // The child index counts from the first visible row: for row 5 with row 3 at the
                // top, child 2 is clicked.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                break;
            }
        }
        returnResult(started, select);
    }

    private void chooseTime(int hour, int minute) {
        click(R.id.start_time_button);
        // The latest dialog is the time picker the start time button just opened. Setting the time
        // and pressing OK sets the departure.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void chooseLevel(int level) {
        click(R.id.ski_level_button);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity skierLevel = start(SkierLevelActivity_.class, started.intent);
        // Maps levels 1 to 3 onto the three button ids; any other level is outside the array and
        // throws.
        skierLevel.findViewById(new int[]{R.id.ski_level_1, R.id.ski_level_2, R.id.ski_level_3}[level - 1]).performClick();
        returnResult(started, skierLevel);
    }

    private void returnResult(IntentForResult started, Activity child) {
        // The child must have called finish() after the choice. Its result code and intent are
        // then delivered to the planner as the system would.
        assertTrue(child.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /**
     * Starts the activity and recreates it, as turning the screen does.
     */
    private <T extends Activity> ActivityController<T> turned(Class<T> activityClass, Intent intent) {
        // Settles once so the first instance loads, then again after recreate for the new
        // instance, which controller.get() returns from then on.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        Screens.settle(controller.get(), 5);
        controller.recreate();
        Screens.settle(controller.get(), 5);
        return controller;
    }

    private void start(Intent intent) {
        // Replaces activity, so find(), settle() and pixel() act on the newest main activity from
        // here on.
        activity = start(MainActivity_.class, intent);
    }

    private <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private void click(int id) {
        find(id).performClick();
        settle();
    }

    /**
     * Lets the stand-in answer and the map load; the last frame drawn is the screen pixel() reads.
     */
    private void settle() {
        // Only the main activity is passed, even in chooseLocation while a child is in front.
        screen = Screens.settle(activity, 20);
    }

    private View find(int id) {
        // Searches only under the container that holds the current screen.
        return activity.findViewById(R.id.container).findViewById(id);
    }

    private Dialog assertDialog(String message) {
        // The latest dialog shown, even if others came before; its text is read from the platform
        // alert's message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /**
     * The rows of the step list under the map, as their texts read.
     */
    private List<String> rows() {
        ListView list = (ListView) find(R.id.listView);
        List<String> rows = new ArrayList<>();
        // Starts after the header rows. Each row is built fresh by the adapter with no recycled
        // view, so rows off screen are read too.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * The steps of the list, their times left out.
     */
    private List<String> stepNames() {
        List<String> names = new ArrayList<>();
        // Skips the two summary rows and cuts a trailing time from each step, so "2 Crest
        // chairlift 10:05 AM" becomes "2 Crest chairlift".
        for (String row : rows().subList(2, rows().size())) {
            names.add(row.replaceAll(" \\d+:\\d\\d [AP]M$", ""));
        }
        return names;
    }

    /**
     * Collects a view's text depth first: a TextView gives its own text, a group joins its
     * children's non-empty texts with spaces, and other leaves add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        // The instanceof test sits in the loop condition, so a plain View ends with no children
        // visited.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join(" ", texts);
    }

    private int pixel(PointF hdPoint) {
        return pixel(hdPoint, 0);
    }

    /**
     * dy view pixels below the point.
     */
    private int pixel(PointF hdPoint, int dy) {
        TileView map = ((RunwayMapView) find(R.id.map)).getTileView();
        // Converts the HD image point to view coordinates with 0.5f as toViewCoord's second
        // argument. The colour is then read from screen at that place, moved by dy.
        return Screens.pixel(screen, map, map.toViewCoord(hdPoint, 0.5f, new PointF()), 0, dy);
    }
}
