/*
 * Hosts a point-picking fragment for either the start or the end location and returns the chosen
 * point to the caller. afterViews sets up the toolbar, reuses or creates the fragment, and adds
 * two tabs that switch which kind of points the fragment displays. The fragment reports back
 * through onPointSelected, which puts the id and coordinates in the result Intent and finishes.
 */
package fr.zenberel.modules.bestway.ui;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.ui.ToolbarDelegate;

/*
 *	Activity for selecting the start or end point
 * 
 * 
 */
public class SelectPointActivity extends AbstractActivity implements SelectPointFragment.OnPointSelectedListener {

    /**
     * Result extra keys the caller reads after RESULT_OK; the id is an int and both coordinates
     * are floats.
     */
    public final static String EXTRA_POINT_X = "extraPointX";
    public final static String EXTRA_POINT_Y = "extraPointY";
    public final static String EXTRA_POINT_ID = "extraPointId";

    /**
     * Pass ID
     */
    protected int passId;

    /**
     * Select mode (end point or start point)
     */
    protected int selectMode;

    /**
     * The map structure
     */
    protected MapData mapData;

    void afterViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        new ToolbarDelegate(toolbar).init(this);

        // Any selectMode other than SELECT_START_LOCATION gets the end-location title.
        int titleId = this.selectMode == SelectLocationActivity.SELECT_START_LOCATION ? R.string.start_location_label : R.string.end_location_label;
        String title = getString(titleId);

        // A recreated activity (e.g. the screen turned) keeps the fragment the manager restored.
        SelectPointFragment restored = (SelectPointFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        final SelectPointFragment fragment = restored != null ? restored : SelectPointFragment_.builder().sourceId(sourceId).passId(passId)
                .selectMode(selectMode).overrideTitle(title).mapData(mapData).build();

        // The listener is set on a restored fragment as well as a new one so that it reports to
        // this activity instance.
        fragment.setListener(this);

        if (restored == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }

        // set tabs
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.bestway_tab_lifts));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.bestway_tab_slopes));
        // The listener is attached after both tabs are added, so selection changes made while
        // adding them do not call displayPoints. After that, position 0 shows lifts and any other
        // position shows slopes.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                fragment.displayPoints(tab.getPosition() == 0 ? SelectLocationFragment.TYPE_LIFT : SelectLocationFragment.TYPE_SLOPE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation closes the screen without setting a result.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPointSelected(int id, float x, float y) {
        Intent i = new Intent();

        i.putExtra(EXTRA_POINT_ID, id);
        i.putExtra(EXTRA_POINT_X, x);
        i.putExtra(EXTRA_POINT_Y, y);
        setResult(RESULT_OK, i);

        finish();
    }

}
