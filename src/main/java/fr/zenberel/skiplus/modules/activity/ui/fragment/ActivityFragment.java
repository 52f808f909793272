/*
 * afterViews reads challenges, the current user's statistics and stations from TrackingDBHelper
 * and builds the list adapter from them. It also wires the tracking button and asks for the user's
 * rank in the background, and that rank reaches the adapter through showRank. Between onResume and
 * onPause a receiver listens for three actions prefixed with the package name. These update the
 * button and the live numbers, rebuild the list when tracking stops, or show an alert.
 * toggleTracking either binds to TrackingService to end the running session, or starts the service
 * once location permission is held.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.DialogUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.ActivityRecyclerAdapter;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.NumbersViewHolder;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService_;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService_;

import java.util.Arrays;
import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

/**
 * The SkiPlus dashboard, inside the SkiPlus screen: the user's synced activity by category
 * (ActivityRecyclerAdapter), and the button that starts and stops the tracking of the day, with the
 * day's running numbers while it tracks.
 */
@EFragment
public class ActivityFragment extends AbstractModuleFragment {

    /**
     * Required: afterViews wraps it with Arrays.asList, which needs a non-null array.
     */
    @FragmentArg
    ActivityRecyclerAdapter.Category[] visibleCategories;

    @ViewById
    RecyclerView recyclerView;

    @ViewById(R.id.tracking_button)
    Button trackingButton;

    /**
     * Replaced on every afterViews call, including the one the receiver makes when tracking stops;
     * onResume and onPause forward to whichever instance is current.
     */
    private ActivityRecyclerAdapter adapter;
    /**
     * The numbers count up the first time only, not when coming back from a screen.
     */
    private boolean shown;
    /**
     * Wraps the R.id.tracking_numbers view and is rebuilt with each afterViews; it is made visible
     * only by data broadcasts during tracking.
     */
    private NumbersViewHolder trackingNumbers;

    /**
     * The tracking service's broadcasts, while the dashboard is shown.
     */
    private final BroadcastReceiver trackingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Strips the package-name prefix that onResume put in front of each action, leaving
            // the bare constant to compare against.
            String action = intent.getAction().substring(context.getPackageName().length());
            if (TrackingService.INTENT_TRACKING_STATUS_CHANGE.equals(action)) {
                // A missing extra counts as not running.
                if (intent.getBooleanExtra(TrackingService.INTENT_TRACKING_STATUS_RUNNING_EXTRA, false)) {
                    showTracking(true);
                } else {
                    // read again with the day just recorded
                    adapter.onPause();
                    trackingNumbers.itemView.setVisibility(View.GONE);
                    afterViews();
                }
            } else if (TrackingService.INTENT_TRACKING_DATA_CHANGE.equals(action)) {
                // Data broadcasts that arrive after tracking has stopped are ignored.
                if (TrackingService.isTrackingInProgress()) {
                    // Builds a one-day Statistic dated with today's local date; any extra that is
                    // missing becomes 0.
                    LocalDate day = LocalDate.now();
                    Statistic today = new Statistic();
                    today.setYear(day.getYear());
                    today.setMonth(day.getMonthOfYear());
                    today.setDay(day.getDayOfMonth());
                    today.setDistance(intent.getFloatExtra(TrackingService.INTENT_TRACKING_DATA_DISTANCE_EXTRA, 0));
                    today.setDenivele(intent.getDoubleExtra(TrackingService.INTENT_TRACKING_DATA_HEIGHT_DIFFERENCE_EXTRA, 0));
                    today.setNbDown(intent.getIntExtra(TrackingService.INTENT_TRACKING_DATA_DOWN_EXTRA, 0));
                    today.setMaxSpeed(intent.getFloatExtra(TrackingService.INTENT_TRACKING_DATA_MAX_SPEED_EXTRA, 0));
                    today.setMaxAltitude(intent.getDoubleExtra(TrackingService.INTENT_TRACKING_DATA_MAX_ALTITUDE_EXTRA, 0));
                    trackingNumbers.setStatistics(Collections.singletonList(today), false);
                    trackingNumbers.itemView.setVisibility(View.VISIBLE);
                }
            } else {
                // The only other action in onResume's filter is UPDATE_ALERT_INTENT, whose title
                // and description extras are shown in a dialog.
                DialogUtils.simpleDialog(requireContext(), intent.getStringExtra(TrackingService.UPDATE_ALERT_TITLE_EXTRA),
                        intent.getStringExtra(TrackingService.UPDATE_ALERT_DESCRIPTION_EXTRA));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through the superclass helper, which applies the module theme.
        return inflateViewWithTheme(inflater, container, R.layout.fragment_activity);
    }

    @AfterViews
    void afterViews() {
        Context context = requireContext();
        TrackingDBHelper db = TrackingDBHelper.getInstance(context);
        User user = UserHelper.getCurrentUser(context);
        // !shown is true only for the first adapter this fragment instance builds.
        adapter = new ActivityRecyclerAdapter(context, this, db.getChallenges(), db.getStatistics(user), db.getStations(),
                !shown, Arrays.asList(visibleCategories));
        // Being a field of the instance, it stays true when the view is rebuilt after returning
        // from another screen.
        shown = true;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Rebound each time, because afterViews may be running for a new view.
        trackingNumbers = new NumbersViewHolder(getView().findViewById(R.id.tracking_numbers), true);
        trackingButton.setOnClickListener(v -> toggleTracking());
        // The button text follows the service state, which may have changed while the view was
        // away.
        showTracking(TrackingService.isTrackingInProgress());
        // Without a current user no rank is requested.
        if (user != null) {
            loadRank(user.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.onResume();
        // the service's actions begin with the package name
        String prefix = requireContext().getPackageName();
        // Registered here and unregistered in onPause, so broadcasts are handled only while
        // resumed. These calls must stay paired, since unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        IntentFilter filter = new IntentFilter(prefix + TrackingService.INTENT_TRACKING_STATUS_CHANGE);
        filter.addAction(prefix + TrackingService.INTENT_TRACKING_DATA_CHANGE);
        filter.addAction(prefix + TrackingService.UPDATE_ALERT_INTENT);
        requireContext().registerReceiver(trackingReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.onPause();
        requireContext().unregisterReceiver(trackingReceiver);
    }

    @Background
    void loadRank(int userId) {
        try {
            showRank(new TrackingRestService(requireContext()).getRanking(userId).getRank());
        } catch (Exception e) {
            Logger.warn("SkiPlus rank", e);
        }
    }

    @UiThread
    void showRank(int rank) {
        // ActivityFragment_ routes this to the main thread and drops it if the view has been
        // destroyed.
        adapter.setRank(rank);
    }

    private void toggleTracking() {
        if (TrackingService.isTrackingInProgress()) {
            // ended as the service's power-save path does: the pause adds the time tracked to the day
            Context context = requireContext().getApplicationContext();
            context.bindService(new Intent(context, TrackingService_.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    TrackingService tracking = ((TrackingService.LocalBinder) service).getInstance();
                    // Pause comes before end, as the comment above explains; the service is
                    // unbound and then sent a stop intent.
                    tracking.pauseTracking();
                    tracking.endTracking();
                    context.unbindService(this);
                    TrackingService_.intent(context).stop();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, 0);
            // The button flips to "start" right away, before the service confirms; the later
            // status broadcast rebuilds the list.
            showTracking(false);
        } else if (requestLocationPermission()) {
            startTracking();
        }
    }

    @Override
    protected void onRequestLocationPermissionResult(boolean granted) {
        if (granted) {
            startTracking();
        }
    }

    /**
     * The notification opens the app; each tracking written starts the upload.
     */
    private void startTracking() {
        Context context = requireContext();
        Intent app = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        TrackingService_.intent(context)
                .extra(TrackingService.ACTIVITY_TO_OPEN_EXTRA, app)
                .extra(TrackingService.SYNC_SERVICE_EXTRA, TrackingSyncService_.intent(context).get())
                .start();
        // The button flips to "stop" before the service reports it is running.
        showTracking(true);
    }

    private void showTracking(boolean inProgress) {
        trackingButton.setText(inProgress ? R.string.fragment_activity_stop_tracking : R.string.fragment_activity_start_tracking);
    }
}
