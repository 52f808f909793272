package fr.zenberel.modules.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.cache.CacheStrategy;

import org.androidannotations.annotations.AfterViews;

/**
 * A module screen showing a list under pull-to-refresh, with loading, empty and error states
 * around it. Subclasses fill the list in afterViews and fetch it in load.
 */
public abstract class BaseRecyclerViewFragment extends AbstractModuleFragment {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipe;
    protected UIStateDelegate stateDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_common_recycler_view);
    }

    /**
     * Called once the views are bound; ends with afterViews.
     */
    @AfterViews
    protected void configureSwipeRefreshLayout() {
        // Set before afterViews, so subclasses can attach adapters straight away.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built on the fragment's root view around the view with id swipe.
        stateDelegate = new UIStateDelegate(getView(), R.id.swipe);
        // any new state ends a pull-to-refresh
        SwipeRefreshLayout refresh = swipe;
        // The pull spinner stops on any state change, whether data, empty or error.
        stateDelegate.setListener(state -> refresh.setRefreshing(false));
        // A pull always reloads with ASYNC_ONLY. The strategy of the first load is up to the
        // subclass.
        refresh.setOnRefreshListener(() -> load(CacheStrategy.ASYNC_ONLY));
        // Runs last, so the layout manager, state delegate and refresh listener are already in
        // place.
        afterViews();
    }

    protected abstract void afterViews();

    protected abstract void load(@CacheStrategy int cacheStrategy);

    protected void setEnabledSwipeRefreshLayout(boolean enabled) {
        swipe.setEnabled(enabled);
    }
}
