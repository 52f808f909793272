package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.ActivityRecyclerAdapter;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService_;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService_;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The SkiPlus dashboard, inside the SkiPlus screen: the user's synced activity by category
 * (ActivityRecyclerAdapter), and the button that starts and stops the tracking of the day.
 */
@EFragment
public class ActivityFragment extends AbstractModuleFragment {

    @FragmentArg
    ActivityRecyclerAdapter.Category[] visibleCategories;

    @ViewById
    RecyclerView recyclerView;

    @ViewById(R.id.tracking_button)
    Button trackingButton;

    private ActivityRecyclerAdapter adapter;
    /**
     * The numbers count up the first time only, not when coming back from a screen.
     */
    private boolean shown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.fragment_activity);
    }

    @AfterViews
    void afterViews() {
        Context context = requireContext();
        TrackingDBHelper db = TrackingDBHelper.getInstance(context);
        User user = UserHelper.getCurrentUser(context);
        adapter = new ActivityRecyclerAdapter(context, this, db.getChallenges(), db.getStatistics(user), db.getStations(),
                !shown, Arrays.asList(visibleCategories));
        shown = true;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        trackingButton.setOnClickListener(v -> toggleTracking());
        showTracking(TrackingService.isTrackingInProgress());
        if (user != null) {
            loadRank(user.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.onPause();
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
        adapter.setRank(rank);
    }

    private void toggleTracking() {
        if (TrackingService.isTrackingInProgress()) {
            TrackingService_.intent(requireContext()).stop();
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
        showTracking(true);
    }

    private void showTracking(boolean inProgress) {
        trackingButton.setText(inProgress ? R.string.fragment_activity_stop_tracking : R.string.fragment_activity_start_tracking);
    }
}
