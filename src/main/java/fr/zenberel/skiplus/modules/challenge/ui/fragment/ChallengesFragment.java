/*
 * Shows one row per challenge in the database, with the challenge name and a count of badges won
 * out of the total. afterViews attaches the adapter and loads once. load reads the challenges
 * synchronously, rebuilds every row and sets the empty or data state.
 */
package fr.zenberel.skiplus.modules.challenge.ui.fragment;

import android.content.Context;

import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.adapter.CellListAdapter;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

/**
 * The zone's challenges, with the badges the user has won in each.
 */
@EFragment
public class ChallengesFragment extends BaseRecyclerViewFragment {

    /**
     * A single adapter kept for the fragment's life; each load swaps in all of its rows.
     */
    private final CellListAdapter adapter = new CellListAdapter();

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        topBarConfig.setTitle(context.getString(R.string.fragment_activity_challenges));
    }

    @Override
    protected void afterViews() {
        recyclerView.setAdapter(adapter);
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    /**
     * The strategy argument is ignored, so the database is read on every call.
     */
    @Override
    protected void load(int cacheStrategy) {
        List<String[]> rows = new ArrayList<>();
        for (Challenge challenge : TrackingDBHelper.getInstance(requireContext()).getChallenges()) {
            // The badge string receives the won count and then the total, for example 3 and 10.
            // The challenge list is not filtered by user.
            rows.add(new String[]{challenge.getName(),
                    getString(R.string.fragment_activity_badges, challenge.getNbBadgeWon(), challenge.getNbBadge())});
        }
        adapter.replaceAll(rows);
        // With no challenge stored, the EMPTY state is shown.
        stateDelegate.setState(rows.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }
}
