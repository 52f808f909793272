/*
 * Lists location choices for a route: a current-location row (left out in kiosk mode), a
 * choose-on-map row, a type-specific header, then lifts or slopes taken from a parsed list.
 * afterViews calls setData, which keeps only the entries matching type and replaces slopes with
 * that subset; NameFilter then searches it by case-insensitive substring. Clicks are forwarded to
 * the host activity, which must implement SelectLocationFragmentListener. updateLocation refreshes
 * the current-location row as new positions arrive.
 */
package fr.zenberel.modules.bestway.ui;

import android.content.Context;
import android.widget.Filter;

import androidx.fragment.app.FragmentActivity;

import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.bestway.core.model.Header;
import fr.zenberel.modules.bestway.core.model.SelectCurrentLocationItem;
import fr.zenberel.modules.bestway.core.model.SelectLocationOnMapItem;
import fr.zenberel.modules.bestway.core.parser.PPParser;
import fr.zenberel.modules.bestway.ui.adapter.LocationAdapter;
import fr.zenberel.modules.bestway.ui.adapter.LocationAdapter_;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.ui.BaseListFragment;
import fr.zenberel.modules.common.utils.Logger;

import java.util.ArrayList;

public class SelectLocationFragment extends BaseListFragment {

    /**
     * Null until updateLocation is called; while null, clicking the current-location row does
     * nothing.
     */
    private PPParser.Partie knownLocation;

    /**
     * Values for type; a type other than TYPE_LIFT or TYPE_SLOPE adds no parsed entries, only the
     * fixed rows and the header.
     */
    public static final int TYPE_LIFT = 1;
    public static final int TYPE_SLOPE = 2;
    public static final int TYPE_POI = 3;

    /**
     * Guards slopes between the filter's worker thread (performFiltering) and the UI thread
     * (publishResults).
     */
    private final Object mLock = new Object();

    /**
     * Must be set before setData runs; it picks both the header text and which entries are kept.
     */
    int type;
    private NameFilter filter;
    private ArrayList<PPParser.Partie> slopes;
    private SelectCurrentLocationItem currentLocationItem;
    private LocationAdapter adapter;
    protected String title;

    @Override protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(title);
    }

    protected void afterViews() {
        Logger.debug("afterViews");
        filter = new NameFilter();
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.bestway_listview_divider_height));
        // Loading stays visible until setData finishes building the adapter.
        setLoadingState(true);

        // Created before setData so the row exists when knownLocation is applied to it.
        currentLocationItem = new SelectCurrentLocationItem();
        setData();

    }

    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // An empty or null prefix returns slopes itself and its full size, not a copy.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    results.values = slopes;
                    results.count = slopes.size();
                }
            } else {
                synchronized (mLock) {
                    // Case-insensitive substring match in the default locale: the prefix "ver"
                    // matches a part named "La Verte".
                    final String prefixString = prefix.toString().toLowerCase();

                    final ArrayList<PPParser.Partie> values = new ArrayList<>();
                    for (PPParser.Partie value : slopes) {
                        if (value.getName().toLowerCase().contains(prefixString)) {
                            values.add(value);
                        }
                    }

                    results.values = values;
                    results.count = values.size();
                }
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (mLock) {
            LocationAdapter adapter = (LocationAdapter) listView.getAdapter();
            // results.values holds only Partie entries; the current-location, map and header rows
            // that setData adds are not in it.
            adapter.setItems((ArrayList<Object>) results.values);
            adapter.notifyDataSetChanged();

                // Scrolls back to the top so the first match is visible after each filter pass.
                listView.setSelection(0);
            }
        }
    }

    protected void setData() {
        if (isActivityFinished()) {
            return;
        }

        adapter = LocationAdapter_.getInstance_(getActivity());

        this.currentLocationItem.setLocation(this.knownLocation);
        // Kiosk mode drops the current-location row, so the list starts with the choose-on-map
        // row.
        if (!ClientConfig.getInstance().isKiosk()) {
            adapter.add(currentLocationItem);
        }

        adapter.add(new SelectLocationOnMapItem());

        // TYPE_POI gives the POI title, TYPE_SLOPE the slopes title, and any other value,
        // TYPE_LIFT included, the lifts title.
        int headerTitleId = type == TYPE_POI ? R.string.bestway_tab_poi
                : (type == TYPE_SLOPE ? R.string.bestway_tab_slopes : R.string.bestway_tab_lifts);

        adapter.add(new Header(getString(headerTitleId)));

        ArrayList<PPParser.Partie> rawList = new ArrayList<>();

        if (this.slopes != null) {
            if (type == TYPE_LIFT) {

                for (PPParser.Partie partie:this.slopes) {
                    if (partie.isLift()) {
                        rawList.add(partie);
                        adapter.add(partie);
                    }

                }

            } else if (type == TYPE_SLOPE) {
                for (PPParser.Partie partie: this.slopes) {
                    if (partie.isSlope()) {
                        rawList.add(partie);
                        adapter.add(partie);
                    }
                }
            }
        }

        // slopes becomes the kept subset, or an empty list when it was null; e.g. 10 parts with 4
        // lifts leave 4, so later setData or filter calls only see those 4.
        this.slopes = rawList;


        listView.setAdapter(adapter);
        setLoadingState(false);
    }

    public SelectLocationFragment setSlopes(ArrayList<PPParser.Partie> slopes) {
        // slopes must be non-null because its size is logged before the field is stored.
        Logger.debug("setSlopes " + slopes.size() + " " + type);
        this.slopes = slopes;
        return this;
    }

    public void updateLocation(PPParser.Partie partie) {

        // Updates are ignored once the activity is finishing.
        if (isActivityFinished()) {
            return;
        }

        this.knownLocation = partie;
        // May run before afterViews; the location is kept in knownLocation and applied when
        // setData runs.
        if (this.currentLocationItem != null) {

            this.currentLocationItem.setLocation(this.knownLocation);
        }

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    protected void onListItemClick(Object clickedItem) {
        Logger.debug("onListItemClick");

        FragmentActivity act = getActivity();

        if (act != null && !act.isFinishing()) {

            // The activity is cast to SelectLocationFragmentListener, so a host that does not
            // implement it fails with a ClassCastException on the first click.
            if (clickedItem instanceof SelectLocationOnMapItem) {
                ((SelectLocationFragmentListener) act).onChooseOnMapClicked();
            }

            else if (clickedItem instanceof SelectCurrentLocationItem) {
                SelectCurrentLocationItem item = (SelectCurrentLocationItem) clickedItem;
                if (item.getLocation() != null) {
                    ((SelectLocationFragmentListener) act).onLocationSelected(item.getLocation());
                }
            }

            else {
                ((SelectLocationFragmentListener) act).onLocationSelected((PPParser.Partie) clickedItem);
            }
        }

    }



    /**
     * A null string rebuilds the whole list through setData; any other string, the empty one
     * included, runs the asynchronous name filter; before afterViews the filter is null and the
     * call does nothing.
     */
    public void filter(String string) {
        if (null == string) {
            setData();
        } else if (null != this.filter) {
            this.filter.filter(string);
        }
    }

    /**
     * Implemented by the host activity to receive either a map-selection request or the chosen
     * part.
     */
    public interface SelectLocationFragmentListener {

        void onChooseOnMapClicked();

        void onLocationSelected(PPParser.Partie partie);
    }

    /**
     * Refresh has no work here and returns null.
     */
    @Override
    protected Object onRefreshStarted() {
        return null;
    }

    @Override
    protected void listViewItemClicked(Object selectedItem) {

    }
}
