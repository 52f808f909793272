/*
 * Robolectric screen tests of the mountain weather module: the tabbed pager for source 6 and for
 * source 61, the zone buttons of the forecast page, the widget on the home screen, and a load that
 * fails. A page is read by selecting its tab, idling, then collecting the non-empty texts of
 * visible views in tree order. Assertions therefore check either that labels are present or that a
 * page shows an exact list of labels.
 */
package fr.zenberel.modules.mountainweather;

import static fr.zenberel.stubs.Screens.find;
import static fr.zenberel.stubs.Screens.idle;
import static fr.zenberel.stubs.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.stubs.ContentServerRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The weather screen (sources 6, European style, and 61, US style) and its dashboard widget,
 * against the stand-in's three zones.
 */
@RunWith(RobolectricTestRunner.class)
public class MountainWeatherTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    /**
     * Set by start; every helper below reads its views through it.
     */
    private MainActivity_ activity;

    @Test
    public void pagerShowsTheConfiguredTabsWithTheZonesValues() throws Exception {
        start(6);
        assertEquals(Arrays.asList("Today", "Forecast", "Snow", "Next days", "Roads"), tabs());

        List<String> today = page(0);
        assertTrue(today.containsAll(Arrays.asList("Village", "1550 m", "Mid-station", "Summit", "-11°C",
                "Today - Morning", "-4°C", "-9°C", "UV 2", "900 m", "15 km/h", "Today - Afternoon", "1°C")));

        List<String> snow = page(2);
        assertTrue(snow.containsAll(Arrays.asList("Snow depth", "85", "cm", "Last snowfall", "12",
                "Snow quality", "Soft snow", "Avalanche risk", "2", "/5")));
        // This layout has no 24-hour snowfall row.
        assertFalse(snow.contains("Last 24 h"));

        assertTrue(page(3).containsAll(Arrays.asList("Comment",
                "Fresh snow overnight above 1200 m, good conditions on the upper slopes.", "Tomorrow",
                "Sunny spells and cold, strong wind on the summits.", "This week")));
        // The Roads page must show exactly these four labels, in this order.
        assertEquals(Arrays.asList("Equipment", "Chains recommended", "Road surface", "Packed snow"), page(4));
    }

    @Test
    public void usStyleShowsSnowfallsTheBulletinPageAndThePavementAlone() throws Exception {
        start(61);
        // Source 61 has no Forecast tab, so the later pages sit one position lower.
        assertEquals(Arrays.asList("Today", "Snow", "Next days", "Roads"), tabs());

        List<String> snow = page(1);
        assertTrue(snow.containsAll(Arrays.asList("Base Area", "Peak", "Last 24 h", "15", "Last 48 h", "28",
                "Last 7 days", "51", "Snow depth", "120")));
        assertFalse(snow.contains("Avalanche risk"));

        // Selecting the tab first lets the page be laid out before its WebView is searched for.
        page(2);
        WebView bulletin = find(pageView(2), WebView.class).get(0);
        assertEquals("https://www.example.org/bulletin", shadowOf(bulletin).getLastLoadedUrl());
        // no road state: the pavement state is not shown as equipment
        assertEquals(Arrays.asList("Road surface", "Icy patches"), page(3));
    }

    @Test
    public void zoneButtonSwitchesTheForecastList() throws Exception {
        start(6);
        List<String> forecast = page(1);
        // later days are matched to the zones of the first by name, not listed under their references
        assertTrue(forecast.containsAll(Arrays.asList("Village", "Mid-station", "Summit", "-6°C", "2°C")));
        assertFalse(forecast.contains("summit"));

        ViewGroup buttons = pageView(1).findViewById(R.id.buttonContainer);
        // One button for each of the three zones.
        assertEquals(3, buttons.getChildCount());
        // Tapping the third zone must swap the list's rows, so -6°C is gone afterwards.
        buttons.getChildAt(2).performClick();
        idle(20);
        // Only the list is reread, which leaves the buttons' own labels out.
        List<String> rows = texts(pageView(1).findViewById(R.id.recyclerView), new ArrayList<>());
        assertTrue(rows.containsAll(Arrays.asList("-16°C", "-12°C", "45 km/h", "1100 m")));
        assertFalse(rows.contains("-6°C"));
        // The down arrow marks the selected button; the others keep it INVISIBLE, still taking
        // space.
        assertEquals(View.VISIBLE, buttons.getChildAt(2).findViewById(R.id.down_arrow).getVisibility());
        assertEquals(View.INVISIBLE, buttons.getChildAt(0).findViewById(R.id.down_arrow).getVisibility());
    }

    @Test
    public void widgetShowsAZoneAndOpensTheScreen() throws Exception {
        // Source 0 opens the home screen with its widgets.
        start(0);
        TextView zone = activity.findViewById(R.id.zone);
        assertEquals("Village - 1550 m", zone.getText().toString());
        View widget = zone;
        // Climbs from the zone label to the direct child of the widgets container, which is the
        // whole widget.
        while (widget.getParent() != activity.findViewById(R.id.widgets)) {
            widget = (View) widget.getParent();
        }
        assertTrue(texts(widget, new ArrayList<>()).containsAll(Arrays.asList("1°C", "85", "12", "20", "cm", "2")));
        assertEquals(3, find(widget, RecyclerView.class).get(0).getAdapter().getItemCount());

        // Tapping the widget opens the weather screen, which shows five tabs.
        widget.performClick();
        idle(20);
        assertEquals(5, tabs().size());
    }

    @Test
    public void failedLoadEndsLoadingWithNoPages() throws Exception {
        // The server is stopped before launch, so the first load fails.
        contentServer.server().stop();
        start(6);
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.container).getParent();
        // The loading view is the last child of the container's parent; it must be GONE once the
        // failure ends loading.
        View loading = screen.getChildAt(screen.getChildCount() - 1);
        assertEquals(R.id.lp_app_loading, loading.getId());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab)).getTabCount());
        // No tabs and no adapter: a failed load builds no pages.
        assertEquals(null, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter());
    }

    private void start(long sourceId) {
        activity = launch(sourceId).get();
        idle(20);
    }

    private List<String> tabs() {
        TabLayout tab = activity.findViewById(R.id.tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tab.getTabCount(); i++) {
            titles.add(tab.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /**
     * Taps the tab, and gives the texts its page shows.
     */
    private List<String> page(int position) {
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(position).select();
        idle(20);
        // Texts are read from the page view the adapter gives for that position.
        return texts(pageView(position), new ArrayList<>());
    }

    private View pageView(int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /**
     * Depth-first in child order; invisible subtrees and text views with no text are skipped, and
     * every match goes into the list passed in, which is also returned.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
