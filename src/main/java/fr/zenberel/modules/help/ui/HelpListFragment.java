/*
 * Shows a list of phone entries passed in as fragment arguments, with a header holding the
 * device's latitude and longitude and a footer holding an optional description. When location
 * permission is held and GPS is on, it subscribes to high-accuracy location updates every five
 * seconds. Each update rewrites the header and re-sorts the entries by distance from the last
 * known position before handing them to the adapter again. Updates are registered from afterViews,
 * onResume and a permission grant, and removed in onPause; tapping a row dials that entry's
 * number.
 */
package fr.zenberel.modules.help.ui;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.LocationSource;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DeviceUtils;
import fr.zenberel.modules.common.utils.IntentUtils;
import fr.zenberel.modules.common.utils.LocationUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.help.R;
import fr.zenberel.modules.help.core.model.Phone;

import org.androidannotations.annotations.FragmentArg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.inject.Inject;

/**
 * A fragment containing a simple view list.
 */
public class HelpListFragment extends BaseRecyclerViewFragment implements LocationSource.OnLocationChangedListener, LocationListener, ArrayListRecyclerAdapter.OnClickListener<Phone> {
    /**
     * Rows to show; refreshList sorts this list in place and writes distances into its items.
     */
    @FragmentArg
    ArrayList<Phone> phones;
    /**
     * Text for the footer; when null the footer keeps its layout text.
     */
    @FragmentArg
    LocalizedString description;

    @Inject
    LocationManager locationManager;

    /**
     * Holds the header, footer and rows; rows are replaced wholesale by refreshList.
     */
    private final HelpAdapter adapter = new HelpAdapter();

    /**
     * Set only in afterViews; updateHeader checks them for null so it does nothing before the
     * header exists.
     */
    private TextView latitude;
    private TextView longitude;

    @Override
    protected void afterViews() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.lp_help_header, recyclerView, false);
        latitude = headerView.findViewById(R.id.latitude);
        longitude = headerView.findViewById(R.id.longitude);


        TextView footerView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.lp_help_footer, recyclerView, false);
        // Fill description
        if(description != null){
            footerView.setText(description.get());
        }

        adapter.addHeader(headerView);
        adapter.addFooter(footerView);
        adapter.addAll(phones);
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
        // The data comes from the arguments, so the screen goes straight to the data state with no
        // loading phase.
        stateDelegate.setState(UIStateDelegate.UIState.DATA);

        // If requestLocationPermission returns false the GPS check is skipped; a later grant is
        // handled in onRequestLocationPermissionResult.
        if(requestLocationPermission() && locationManager.isGpsActivated()) {
            registerToLocationUpdates();
        }
        updateHeader();
        refreshList();
        // Pull-to-refresh is turned off because load has nothing to fetch.
        setEnabledSwipeRefreshLayout(false);
    }

    @Override
    protected void load(int cacheStrategy) {
        // Nothing to load
    }

    private void registerToLocationUpdates(){
        // Register to location updates
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(FIVE_SECONDS);
        // Once the request is ready the header is refreshed, so coordinates can show before the
        // first location callback.
        locationManager.requestLocationUpdates(locationRequest, this, new LocationManager.OnRequestLocationUpdateReady() {
            @Override
            public void requestLocationUpdateReady() {
                updateHeader();
            }
        });
    }

    void sendPosition(Phone item, String phone) {
        // Dials the number stored on the tapped entry.
        IntentUtils.launchPhone(getContext(), item.getPhone());
    }

    //region Location

    @Override
    public void onLocationChanged(Location location) {
        Logger.debug("onLocationChanged "+location.getLatitude() +" "+location.getLongitude());
        updateHeader();
        refreshList();
    }

    void refreshList(){
        Location location = this.locationManager.getLastKnownLocation();
        if(location != null){
            // Update the phone list with distances
            for(Phone item:phones){
                // Entries at exactly 0,0 are treated as having no position: their distance is left
                // as it was, but they are still sorted by it.
                if(item.getLatitude() == 0 && item.getLongitude() == 0) continue;
                item.setDistance(LocationUtils.distance(location.getLatitude(),location.getLongitude(), item.getLatitude(), item.getLongitude()));
            }

            // Sort items by distance from the user position
            Collections.sort(phones, new Comparator<Phone>() {
                @Override
                public int compare(final Phone object1, final Phone object2) {
                    // Ascending order, so an entry at 1.2 comes before one at 3.5 and the nearest
                    // is first.
                    return Float.compare(object1.getDistance(), object2.getDistance());
                }
            });
        }
        // This runs even without a location, so the list redraws whenever a refresh is requested.
        // The adapter keeps its own copy of the rows: it is given the sorted list again.
        adapter.replaceAll(phones);
    }

    void updateHeader(){
        Location location = this.locationManager.getLastKnownLocation();
        if(location != null){
            if(longitude != null) this.longitude.setText(String.valueOf(location.getLongitude()));
            if(latitude != null) this.latitude.setText(String.valueOf(location.getLatitude()));
        }
    }

     void changeGPSStateFromUser() {
         locationManager.askTurnOnGPS(getActivity());
    }

    /**
     * Interval in milliseconds between requested location updates.
     */
    private static final long FIVE_SECONDS = 5000L;     // Every 5s

    @Override
    public void onResume() {
        super.onResume();

        // If user has locations permission
        if(checkLocationPermission()){
            // Ask it to turn on GPS if needeed
            if(locationManager.isGpsActivated()){
                registerToLocationUpdates();
            } else {
                changeGPSStateFromUser();
            }

            // Update header
            updateHeader();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the updates started in afterViews, onResume or after a grant, so none arrive while
        // paused.
        locationManager.removeLocationUpdates(this);
    }


    @Override
    protected void onRequestLocationPermissionResult(boolean granted) {
        if(granted) {
            registerToLocationUpdates();
        }
    }


    //endregion

    @Override
    public void onItemClick(int position, Phone item) {
        String userPhone = DeviceUtils.getUserPhone(getActivity());
        sendPosition(item, userPhone);
    }
}
