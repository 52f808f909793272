/*
 * Screen where the user picks a start or end location from lifts and slopes parsed out of the map
 * data, and returns their ids in the result intent. afterViews builds the parser and toolbar, then
 * parses; onSlopesParsed fills a two-tab pager with the sorted list, starts location updates and
 * rebuilds the menu. Each location fix is matched to the nearest point and its sub path, which is
 * pushed to every tab, and search text filters every tab the same way. A pick comes either from a
 * tab, through onLocationSelected, or from the map screen, through onActivityResult, and both
 * finish with RESULT_OK and the EXTRA_ keys.
 */
package fr.zenberel.modules.bestway.ui;

import android.content.Intent;
import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.tabs.TabLayout;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.bestway.core.parser.PPParser;
import fr.zenberel.modules.bestway.core.parser.PPParser.GPSPoint;
import fr.zenberel.modules.bestway.core.parser.PPParser.Partie;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.ui.SearchViewDelegate;
import fr.zenberel.modules.common.ui.ToolbarDelegate;
import fr.zenberel.modules.common.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectLocationActivity extends AbstractActivity implements SelectLocationFragment.SelectLocationFragmentListener,
        LocationListener
{

    /**
     * Request code used to recognise the map screen's result in onActivityResult.
     */
    private static final int SELECT_MAP_POINT_CODE = 0x20B;
    public static final String EXTRA_NAME = "extraSlopeLiftName";
    public static final String EXTRA_START_ID = "extraStartSlopeLiftId";
    public static final String EXTRA_END_ID = "extraEndSlopeLiftId";

    /**
     * selectMode values; here they choose the title label and are forwarded to the map screen.
     */
    public static final int SELECT_START_LOCATION = 0;
    public static final int SELECT_END_LOCATION = 1;

    int selectMode;
    private BestWayPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Tab titles in the order the tabs are added: lifts first, then slopes.
     */
    private static final int[] tabs = new int[]{
            R.string.bestway_tab_lifts,
            R.string.bestway_tab_slopes,
    };
    MapData mapData;
    private PPParser ppParser;

    int passId;

    ProgressBar progressBar;

    LocationManager locationManager;

    void afterViews()
    {
        // Every later parser call (nearest point, sub path lookup, parsing state) uses this
        // instance.
        ppParser = new PPParser(mapData);


        Toolbar toolbar = findViewById(R.id.toolbar);
        new ToolbarDelegate(toolbar).init(this);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
        {
            supportActionBar.setTitle(getTitleString());
        }
        parseSlopes();
    }

    void parseSlopes()
    {
        Logger.debug("parsing done");
        // On a null result the progress bar stays visible and no tabs are created.
        ArrayList<Partie> slopes = this.ppParser.parse(SelectLocationActivity.this);
        if (slopes != null)
        {
            // Sorts by name, then by color as a tiebreak; two parts both named "Blue" with colors
            // 3 and 1 give 1 - 3 = -2, so the color 1 part comes first.
            Collections.sort(slopes, new Comparator<Partie>()
            {
                @Override
                public int compare(final Partie p1, final Partie p2)
                {
                    int compare = p1.getName().compareTo(p2.getName());
                    if (compare == 0)
                    {
                        compare = p1.getColor() - p2.getColor();
                    }
                    return compare;
                }
            });
            onSlopesParsed(slopes);
        }
    }

    private String getTitleString()
    {
        // Any mode other than SELECT_START_LOCATION gets the end label.
        return getString(selectMode == SELECT_START_LOCATION ? R.string.start_location_label
                : R.string.end_location_label);
    }

    void onSlopesParsed(final ArrayList<Partie> slopes)
    {
        Logger.debug("onSlopesParsed " + slopes.size());
        this.progressBar.setVisibility(View.GONE);

        // A recreated activity (e.g. the screen turned) has the tab fragments of the last one
        // restored, without their list: the pager would show them in place of the new ones.
        FragmentTransaction removal = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof SelectLocationFragment)
            {
                removal.remove(fragment);
            }
        }
        // Runs the removal at once, before the new adapter attaches, and does not throw if the
        // state was already saved.
        removal.commitNowAllowingStateLoss();

        // Both tabs get the same sorted list and title and differ only by their type.
        pagerAdapter = new BestWayPagerAdapter(getSupportFragmentManager());
        // type 1: lifts tab, type 2: slopes tab
        pagerAdapter.addFragment(
                SelectLocationFragment_.builder()
                        .type(SelectLocationFragment.TYPE_LIFT)
                        .title(getTitleString())
                        .build()
                        .setSlopes(slopes), getString(tabs[0]));
        pagerAdapter.addFragment(
                SelectLocationFragment_.builder()
                        .type(SelectLocationFragment.TYPE_SLOPE)
                        .title(getTitleString())
                        .build()
                        .setSlopes(slopes), getString(tabs[1]));
        viewPager.setAdapter(pagerAdapter);

        // This local TabLayout shadows the static tabs array; a layout without a tabs view skips
        // the tab strip.
        TabLayout tabs = findViewById(R.id.tabs);
        if (tabs != null)
        {
            tabs.setupWithViewPager(viewPager);
        }
        // From here onResume restarts location updates; before parsing ends it does nothing.
        initialized = true;

        // When this returns false, updates start from onRequestLocationPermissionResult once
        // permission is granted.
        if (requestLocationPermission())
        {
            listenLocationUpdate();
        }

        // Rebuilds the menu so the search item, shown only once parsing is done, appears now.
        supportInvalidateOptionsMenu();
    }

    protected void listenLocationUpdate()
    {
        // High-accuracy fixes about every 5000 ms; the readiness callback does nothing.
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(5000);

        locationManager.requestLocationUpdates(request, this, new LocationManager.OnRequestLocationUpdateReady()
        {

            @Override
            public void requestLocationUpdateReady()
            {

            }
        });
    }

    protected void computeNearestLocation(Location location)
    {
        // With no nearest point or no matching sub path, the lists are left unchanged.
        GPSPoint nearest = ppParser.getNearestPoint(location);
        if (nearest != null)
        {
            Partie partie = ppParser.getSubPathById(nearest.getSubPartieId());
            if (partie != null)
            {
                // The search runs off the main thread (SelectLocationActivity_); the lists are
                // updated on it.
                runOnUiThread(() -> pagerAdapter.updateLocation(partie));
            }
        }
    }

    @Override
    public void onChooseOnMapClicked()
    {
        // Forwards the same pass, source, map and mode so the map screen works on the same map.
        Intent intent = SelectPointActivity_.intent(this)
                .passId(passId)
                .sourceId(sourceId)
                .mapData(mapData)
                .selectMode(selectMode)
                .get();
        startActivityForResult(intent, SELECT_MAP_POINT_CODE);
    }

    @Override
    public void onLocationSelected(final Partie slopeLift)
    {
        final Intent resultIntent = new Intent();
        // The chosen part's start and end point ids are returned with its name.
        resultIntent.putExtra(EXTRA_START_ID, slopeLift.getStartBestWayPointId());
        resultIntent.putExtra(EXTRA_END_ID, slopeLift.getEndBestWayPointId());
        resultIntent.putExtra(EXTRA_NAME, slopeLift.getName());
        SelectLocationActivity.this.setResult(RESULT_OK, resultIntent);
        SelectLocationActivity.this.finish();
    }

    private SearchView searchView;
    private CharSequence searchViewQuery;
    private SearchViewDelegate searchViewDelegate;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The menu stays empty until parsing is done but true is still returned, so it can be
        // rebuilt later.
        if (ppParser.isParsingDone())
        {
            if (searchView != null)
            {
                // Detaches the old SearchView's listener when the menu is rebuilt.
                searchView.setOnQueryTextListener(null);
            }

            searchViewDelegate = new SearchViewDelegate();
            getMenuInflater().inflate(R.menu.search_menu, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            this.searchView = searchViewDelegate.addSearchViewToMenuItem(searchItem, menu);
            this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {

                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    // Filtering already happened as the text changed; submit only hides the
                    // keyboard.
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String text)
                {
                    Logger.debug("onQueryTextChange " + text);
                    // Saved so a rebuilt menu can restore the query.
                    searchViewQuery = text;
                    filter(text);
                    return true;
                }
            });

            Logger.debug("onCreateOptionsMenu");
            // Reopens the search with the saved text without submitting it.
            if (searchViewQuery != null && searchViewQuery.length() > 0)
            {
                searchView.setIconified(false);
                searchView.setQuery(searchViewQuery, false);
            }
        }
        return true;
    }

    private void filter(final String text)
    {
        pagerAdapter.filter(text);
    }

    @Override
    public void onBackPressed()
    {
        // The first back press closes an open search and clears the filter; only the next one
        // leaves the screen.
        if (searchViewDelegate != null && searchViewDelegate.doCollapse())
        {
            filter(null);
            searchViewQuery = null;
        }
        else
        {
            super.onBackPressed();
        }

    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stops fixes while hidden; onResume restarts them once initialized and permitted.
        locationManager.removeLocationUpdates(this);
    }

    boolean initialized;

    @Override
    protected void onResume()
    {
        super.onResume();
        if (initialized)
        {
            if (checkLocationPermission())
            {
                listenLocationUpdate();
            }
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (this.searchView != null)
        {
            searchView.setOnQueryTextListener(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_MAP_POINT_CODE && (resultCode == RESULT_OK))
        {
            if (data != null)
            {
                // The point id arrives as an int extra, with 0 when it is absent.
                long pointId = data.getIntExtra("extraPointId", 0);

                // The point is matched to the sub path that starts or ends there, and that one
                // point is returned as both start and end.
                Partie partie = ppParser.getSubPartieByStartOrEndPointId(pointId);
                if (partie != null)
                {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(EXTRA_START_ID, pointId);
                    resultIntent.putExtra(EXTRA_END_ID, pointId);
                    resultIntent.putExtra(EXTRA_NAME, partie.getName());
                    SelectLocationActivity.this.setResult(RESULT_OK, resultIntent);
                    SelectLocationActivity.this.finish();
                    return;
                }
            }

            // With no data or no match the result is still RESULT_OK, but without extras.
            SelectLocationActivity.this.setResult(RESULT_OK);
            SelectLocationActivity.this.finish();
        }

    }

    @Override
    public void onLocationChanged(final Location loc)
    {
        computeNearestLocation(loc);
    }

    @Override
    protected void onRequestLocationPermissionResult(final boolean granted)
    {
        if (granted)
        {
            listenLocationUpdate();
        }
    }


    /**
     * Holds the tab fragments in the order added; getItem hands back those same instances rather
     * than creating new ones.
     */
    private class BestWayPagerAdapter extends FragmentPagerAdapter
    {

        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> titles = new ArrayList<String>();

        BestWayPagerAdapter(final FragmentManager fm)
        {
            super(fm);
        }

        void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }

        /**
         * Filtering is reached only through the search menu, which exists only after parsing, when
         * the adapter is already set; the cast holds because both pages are
         * SelectLocationFragments.
         */
        void filter(final String text)
        {
            SelectLocationFragment fragment;
            for (int i = 0; i < getCount(); i++)
            {
                fragment = (SelectLocationFragment) getItem(i);
                fragment.filter(text);
            }
        }


        /**
         * Every tab receives the same part, whatever its type.
         */
        void updateLocation(final Partie partie)
        {
            SelectLocationFragment fragment;
            for (int i = 0; i < getCount(); i++)
            {
                fragment = (SelectLocationFragment) getItem(i);
                fragment.updateLocation(partie);
            }
        }
    }
}
