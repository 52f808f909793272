package fr.zenberel.modules.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.UiThread;

/**
 * A module screen showing a ListView under pull-to-refresh, with a view shown when the list is
 * empty. A refresh runs onRefreshStarted in the background and hands its result to
 * onRefreshFinished on the UI thread.
 */
public abstract class BaseListFragment extends AbstractModuleFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected ListView listView;
    protected SwipeRefreshLayout swipe;
    protected View empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateViewWithTheme(inflater, container, R.layout.lp_common_list);
    }

    @AfterViews
    protected void configureSwipeRefreshLayout() {
        // Once this is set, the list shows the empty view by itself whenever its adapter has no
        // items.
        listView.setEmptyView(empty);
        swipe.setOnRefreshListener(this);
    }

    protected abstract void listViewItemClicked(Object selectedItem);

    /**
     * Fetches the list's data; runs in the background.
     */
    protected abstract Object onRefreshStarted();

    @UiThread
    protected void onRefreshFinished(Object data) {
        // Overrides should call super, or the refresh spinner keeps turning.
        setRefreshingState(false);
    }

    /**
     * Runs on the UI thread, so the background refresh can stop the spinner through it.
     */
    @UiThread
    protected void setRefreshingState(boolean isRefreshing) {
        swipe.setRefreshing(isRefreshing);
    }

    /**
     * Runs off the UI thread. onRefreshStarted must not touch views; its result reaches them only
     * through onRefreshFinished.
     */
    @Background
    @Override
    public void onRefresh() {
        onRefreshFinished(onRefreshStarted());
    }
}
