/*
 * Shows the zone's ranking as a list of two-text rows. afterViews starts a load; load checks for a
 * current user and calls fetchRanking, which asks the server off the main thread. The answer goes
 * to showRanking and any failure to showError, both on the main thread. The state delegate goes to
 * LOADING, then to DATA, EMPTY or an error.
 */
package fr.zenberel.skiplus.modules.ranking.ui.fragment;

import android.content.Context;

import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.CellListAdapter;
import fr.zenberel.skiplus.modules.tracking.core.rest.TrackingRestService;
import fr.zenberel.skiplus.modules.tracking.core.rest.dto.RankingDTO;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

/**
 * The zone's skiers ranked by points, from the SkiPlus server.
 */
@EFragment
public class RankingFragment extends BaseRecyclerViewFragment {

    /**
     * One adapter for the fragment's whole life; each showRanking replaces all its rows.
     */
    private final CellListAdapter adapter = new CellListAdapter();

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(context.getString(R.string.sp_ranking));
    }

    @Override
    protected void afterViews() {
        recyclerView.setAdapter(adapter);
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        User user = UserHelper.getCurrentUser(requireContext());
        // With no signed-in user nothing is requested and the empty state is shown.
        if (user == null) {
            stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
            return;
        }
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        fetchRanking(user.getId());
    }

    @Background
    void fetchRanking(int userId) {
        try {
            // Any failure of the request, CGUNotAcceptedException included, ends in showError.
            showRanking(new TrackingRestService(requireContext()).getRanking(userId));
        } catch (Exception e) {
            showError(e);
        }
    }

    @UiThread
    void showRanking(RankingDTO ranking) {
        List<String[]> rows = new ArrayList<>();
        for (RankingDTO.Entry entry : ranking.getRanking()) {
            // Each entry becomes a rank-and-name cell and a points cell, e.g. rank 3, name
            // "Skier", 120 points gives {"3. Skier", "120"}.
            rows.add(new String[]{entry.getRank() + ". " + entry.getName(), String.valueOf(entry.getPoints())});
        }
        adapter.replaceAll(rows);
        stateDelegate.setState(rows.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }

    @UiThread
    void showError(Exception e) {
        stateDelegate.error(e);
    }
}
