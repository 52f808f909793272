/*
 * Shows one row per stored statistic for the current user in a recycler list. afterViews attaches
 * the adapter and then calls load. load reads the statistics from the tracking database on the
 * calling thread, replaces the adapter's contents and switches the state delegate between empty
 * and data. Each row reuses the numbers view holder, fed a one-element list so it shows that day
 * alone.
 */
package fr.zenberel.skiplus.modules.activity.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.NumbersViewHolder;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EFragment;

/**
 * The user's days, the latest first, each with its numbers.
 */
@EFragment
public class DaysListActivityFragment extends BaseRecyclerViewFragment {

    /**
     * Created with the fragment and kept for its whole life, so afterViews attaches this same
     * adapter to every new recycler view.
     */
    private final ArrayListRecyclerAdapter<Statistic, NumbersViewHolder> adapter = new ArrayListRecyclerAdapter<Statistic, NumbersViewHolder>() {
        @Override
        public NumbersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView adds the row to the parent
            // itself.
            return new NumbersViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_activity_numbers, parent, false), true);
        }

        @Override
        public void onBindViewHolder(NumbersViewHolder holder, int position) {
            // The holder takes a list, so the single statistic is wrapped in an immutable
            // one-element list.
            holder.setStatistics(Collections.singletonList(getItem(position)), false);
        }
    };

    @Override
    protected void setupTopBarConfig(Context context) {
        super.setupTopBarConfig(context);
        // Runs after super.setupTopBarConfig, so a title set there is overwritten by this one.
        topBarConfig.setTitle(context.getString(R.string.fragment_activity_days));
    }

    @Override
    protected void afterViews() {
        // The adapter is attached before load fills it, so the first replaceAll updates a list
        // that is already on screen.
        recyclerView.setAdapter(adapter);
        load(CacheStrategy.ASYNC_IF_NEEDED);
    }

    @Override
    protected void load(int cacheStrategy) {
        // requireContext throws when the fragment is not attached, so load must only run while
        // attached.
        Context context = requireContext();
        List<Statistic> days = TrackingDBHelper.getInstance(context).getStatistics(UserHelper.getCurrentUser(context));
        adapter.replaceAll(days);
        // An empty result shows the empty state instead of a blank list, and any non-empty result
        // shows the data.
        stateDelegate.setState(days.isEmpty() ? UIStateDelegate.UIState.EMPTY : UIStateDelegate.UIState.DATA);
    }
}
