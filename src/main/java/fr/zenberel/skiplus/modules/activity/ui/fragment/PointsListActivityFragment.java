/*
 * Lists one row per stored day statistic of the current user, each row holding the date and that
 * day's points (drop points plus badge points). afterViews attaches the adapter to the recycler
 * view and then calls load. load reads the statistics from TrackingDBHelper on the calling thread,
 * builds title/value pairs and hands them to the adapter in one replaceAll.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;

import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.CellListAdapter;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.joda.time.format.DateTimeFormat;

/**
 * The points of each of the user's days, the latest first: drop points plus badge points.
 */
@EFragment
public class PointsListActivityFragment extends BaseRecyclerViewFragment {

    /**
     * One adapter serves the fragment's whole life, and each load replaces its rows instead of
     * adding to them.
     */
    private final CellListAdapter adapter = new CellListAdapter();

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(context.getString(R.string.fragment_activity_points));
    }

    @Override
    protected void afterViews() {
        recyclerView.setAdapter(adapter);
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    /**
     * The cache strategy argument is not read, so every call reads the database again.
     */
    @Override
    protected void load(int cacheStrategy) {
        Context context = requireContext();
        List<String[]> rows = new ArrayList<>();
        for (Statistic day : TrackingDBHelper.getInstance(context).getStatistics(UserHelper.getCurrentUser(context))) {
            // Each row is {formatted date, total points}; for example 120 drop points and 30 badge
            // points give "150". The date uses Joda's medium style for the default locale.
            rows.add(new String[]{DateTimeFormat.mediumDate().print(day.getDate()),
                    String.valueOf(day.getPointsDenivele() + day.getPointsBadges())});
        }
        adapter.replaceAll(rows);
        // A user with no stored day gets the EMPTY state; any row gives DATA.
        stateDelegate.setState(rows.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }
}
