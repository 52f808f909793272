/*
 * Robolectric tests of the piste map (source 2) and the tile map (source 3), opened through
 * Screens.launch on an xhdpi phone screen. They check what was drawn by reading the colours of the
 * last rendered frame at points given in HD image pixels, and they drive the filter, search,
 * show-on-map, zoom, location and path flows. Each test first calls open or start, which set
 * controller and activity. settle() renders a frame into screen and pixel() reads that frame, so a
 * pixel shows only what changed before the latest settle. tearDown winds down the controller, so
 * every test must have launched one.
 */
package fr.zenberel.modules.runwaymap;

import static fr.zenberel.stubs.Screens.assertColor;
import static fr.zenberel.stubs.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.MapPathNodeItem;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.components.runwaymap.TileView;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.ui.UIStateDelegate.UIState;
import fr.zenberel.modules.tilemap.ui.TileMapFragment_;
import fr.zenberel.stubs.ContentServerRule;
import fr.zenberel.stubs.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.androidannotations.api.builder.FragmentBuilder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The piste map (source 2) and the tile map (source 3) of the sample resort, map 12: its slope
 * JSON and SD image ship as assets, the categories come from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunwayMapTest {

    /**
     * Expected slope and lift colours, compared per channel with a tolerance of 30.
     */
    private static final int RED = 0xFFD22828;
    private static final int GREEN = 0xFF2EA043;
    private static final int LIFT = 0xFF212121;
    // way points, in HD image pixels (plr/SlopeMapResource_12.json)
    private static final PointF LYNX_RED = new PointF(920, 520);
    /**
     * A point on a marker drawn over the red Lynx way.
     */
    private static final PointF LYNX_MARKER = new PointF(1130, 300);
    private static final PointF EDELWEISS_GREEN = new PointF(940, 960);
    private static final PointF CHAIRLIFT = new PointF(1082, 360);

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;
    /**
     * The frame from the latest settle(); null until one has run.
     */
    private Bitmap screen;

    @After
    public void tearDown() {
        // stops the screens' timed refresh
        controller.pause().stop().destroy();
    }

    @Test
    public void openingTheMapDrawsItsWaysAndShowsTheCategories() throws Exception {
        RunwayMapView map = open(2);

        assertEquals(UIState.DATA, map.getState());
        // Each way is checked at one point on its line.
        assertColor(RED, pixel(map, LYNX_RED), 30);
        assertColor(GREEN, pixel(map, EDELWEISS_GREEN), 30);
        assertColor(LIFT, pixel(map, CHAIRLIFT), 30);
        // "Lifts and slopes" has its own button; the carousel holds the other four
        assertEquals(View.VISIBLE, find(R.id.floatingCategoryButton).getVisibility());
        // Of five categories, four sit in the carousel and one has its own button.
        assertEquals(4, ((RecyclerView) find(R.id.categoryList)).getAdapter().getItemCount());
        assertEquals("Lifts", ((TextView) find(R.id.itemLabel)).getText().toString());
        // over 500 m from the slopes' points, 390 m south of the Granges chalet: placed at its marker
        assertEquals(45.306, map.getClosestPointFromLocation(45.3025, 6.6005).getLocation().getLat(), 1e-6);
    }

    @Test
    public void filteringOutALevelGreysItsSlopesAndHidesTheirMarkers() throws Exception {
        RunwayMapView map = open(2);
        // Taken before filtering, so the test can show that the marker's pixel changes.
        int marker = pixel(map, LYNX_MARKER);

        // Each click is followed by settle() so the next panel's rows exist before they are looked
        // up.
        find(R.id.filterButton).performClick();
        settle();
        RecyclerView filters = (RecyclerView) find(R.id.filterList);
        row(filters, "Slopes").performClick();
        settle();
        row(filters, "Red").performClick();
        settle();

        // A filtered-out way is still drawn, in grey rather than red.
        assertGrey(pixel(map, LYNX_RED));
        // the marker is gone: the greyed line shows through
        assertTrue(pixel(map, LYNX_MARKER) != marker);
        assertGrey(pixel(map, LYNX_MARKER));
        // Other levels keep their colour.
        assertColor(GREEN, pixel(map, EDELWEISS_GREEN), 30);
    }

    @Test
    public void searchFindsAWayAndItsItemBlockOpensItsDetail() throws Exception {
        open(2);

        find(R.id.searchButton).performClick();
        ((TextView) find(R.id.searchText)).setText("cham");
        settle();
        row((RecyclerView) find(R.id.searchList), "Chamois").performClick();
        settle();

        // Picking a result closes the list and shows that way's item block.
        assertEquals(View.GONE, find(R.id.searchList).getVisibility());
        assertItemBlock("Chamois", "09:00 - 16:30");

        find(R.id.info).performClick();
        settle();
        View detail = find(R.id.detail);
        assertEquals("Chamois", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("Open", ((TextView) detail.findViewById(R.id.stateLabel)).getText().toString());
        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        // The detail gives hours in 12-hour form, while the item block gave them in 24-hour form.
        assertTrue(texts.contains("9:00 AM - 4:30 PM"));
        assertTrue(texts.contains("Powder snow"));
    }

    @Test
    public void showOnMapOpensTheMapOnTheWay() throws Exception {
        // Source 0 only launches the app; no map is open yet.
        start(0);
        Slope way = new Slope();
        way.setMapId(12);
        way.setId(41);

        // redirect returns a builder whose arguments carry the map data, the way id and source 2,
        // which serves map 12.
        FragmentBuilder<?, ?> builder = (FragmentBuilder<?, ?>) BaseModuleFactory.redirect(activity, way, Action.SHOW_ON_MAP);
        Bundle args = builder.args();
        assertEquals(12, ((MapData) args.getSerializable("mapData")).getId());
        assertEquals(41, args.getLong("wayId"));
        assertEquals(2, args.getLong("sourceIdArg"));
        show((Fragment) builder.build());
        // Way 41 on map 12 is "Devil", and its block opens once the fragment is shown.
        assertItemBlock("Devil", "09:00 - 16:00");
        assertEquals("Icy at the top", ((TextView) find(R.id.prl_message)).getText().toString());

        way.setMapId(99);
        // A map id that no source serves gives no redirect.
        assertNull(BaseModuleFactory.redirect(activity, way, Action.SHOW_ON_MAP));
    }

    @Test
    public void zoomingOnTheMarkersAndWaysCentresOnThem() throws Exception {
        RunwayMapView map = open(2);

        map.getTileView().zoomOnMarkerAndPath(40);
        settle();
        // the ways and markers run from 300 to 1420 HD pixels across: the SD image's centre is at 430
        assertEquals(430, map.getTileView().getCenter().x, 10);
    }

    @Test
    public void leavingTheMapBeforeItsCategoriesComeKeepsTheAppRunning() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // The server holds back the categories for source 2 until the latch is released.
        contentServer.holdUntil("/modulerunwaymap/2", left);
        start(2);
        // The map's fragment goes to the back stack before its categories arrive.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Releases the answer only once the map's view has been replaced.
        left.countDown();
        settle();

        activity.onBackPressed();
        settle();
        // Back on the map, the late categories are still shown.
        assertEquals(4, ((RecyclerView) find(R.id.categoryList)).getAdapter().getItemCount());
    }

    @Test
    public void theLocationIsSoughtOnlyWhileTheMapIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission granted and GPS on, the map starts seeking a position.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open(2);
        View locate = find(R.id.location_button);
        // it blinks while a position is sought
        assertNotNull(locate.getAnimation());

        // Pausing stops the search and its blinking, and resuming restarts both.
        controller.pause();
        assertNull(locate.getAnimation());
        controller.resume();
        assertNotNull(locate.getAnimation());
    }

    @Test
    public void theTileMapShowsItsPath() throws Exception {
        // Source 3 is opened first, so its config exists when MapData.parse reads it below.
        assertEquals(UIState.DATA, open(3).getState());

        // A red node, then two blue ones: right along y = 1000, then up to y = 300.
        ArrayList<MapPathNodeItem> nodes = new ArrayList<>(Arrays.asList(
                node(500, 1000, Color.RED), node(1100, 1000, Color.BLUE), node(1100, 300, Color.BLUE)));
        RunwayMapView map = show(TileMapFragment_.builder()
                .mapData(MapData.parse(Config.getInstance().getSource(3))).nodeItems(nodes).build());

        // (800, 1000) lies between the first two nodes and is expected red, the first node's
        // colour; (1100, 650) lies between the two blue nodes.
        assertColor(Color.RED, pixel(map, new PointF(800, 1000)), 30);
        assertColor(Color.BLUE, pixel(map, new PointF(1100, 650)), 30);
    }

    private RunwayMapView open(long sourceId) {
        start(sourceId);
        settle();
        return (RunwayMapView) find(R.id.map);
    }

    private void start(long sourceId) {
        controller = launch(sourceId);
        activity = controller.get();
    }

    private RunwayMapView show(Fragment fragment) {
        // Added to the back stack, so the fragment it replaces can return with back.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        settle();
        return fragment.requireView().findViewById(R.id.map);
    }

    /**
     * Lets the stand-in answer and the map load; the last frame drawn is the screen pixel() reads.
     */
    private void settle() {
        screen = Screens.settle(activity, 20);
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private int pixel(RunwayMapView map, PointF hdPoint) {
        TileView tileView = map.getTileView();
        // The 0.5 scale maps the HD point onto the SD image's view coordinates, e.g. (920, 520) to
        // the view point drawn from SD pixel (460, 260).
        return Screens.pixel(screen, tileView, tileView.toViewCoord(hdPoint, 0.5f, new PointF()), 0, 0);
    }

    /**
     * Only rows currently attached as children are searched; a missing row fails the test.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text);
    }

    /**
     * A depth-first search that matches only a TextView's whole text.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void assertItemBlock(String title, String hours) {
        assertEquals(View.VISIBLE, find(R.id.itemBlock).getVisibility());
        assertEquals(title, ((TextView) find(R.id.title)).getText().toString());
        assertEquals(hours, ((TextView) find(R.id.prl_state_text)).getText().toString());
    }

    private static MapPathNodeItem node(float x, float y, int color) {
        return new MapPathNodeItem("path", new float[]{x, y}, color, null);
    }

    /**
     * Grey means the red, green and blue channels each differ by under 30; RED fails, since 0xD2 −
     * 0x28 = 170.
     */
    private static void assertGrey(int actual) {
        assertTrue(String.format("#%08X is not grey", actual),
                Math.abs(Color.red(actual) - Color.green(actual)) < 30 && Math.abs(Color.green(actual) - Color.blue(actual)) < 30);
    }
}
