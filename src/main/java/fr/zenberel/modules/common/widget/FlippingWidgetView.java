/*
 * Hosts pages in a horizontal RecyclerView that snaps one page at a time, and advances them with a
 * runnable that reposts itself on that RecyclerView. setAdapter installs the pages and starts the
 * cycle again from a full interval.
 */
package fr.zenberel.modules.common.widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.R;

/**
 * A widget whose pages are the items of its adapter; it turns to the next page every
 * {@value #FLIP_INTERVAL_MS} ms.
 */
public class FlippingWidgetView extends BaseWidgetView<Object> {

    static final long FLIP_INTERVAL_MS = 5000;

    private final RecyclerView pages;

    /**
     * Reposts itself after every run, so once started it keeps going; with zero or one page it
     * only waits for the next turn.
     */
    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = pages.getAdapter();
            LinearLayoutManager layoutManager = (LinearLayoutManager) pages.getLayoutManager();
            if (adapter != null && adapter.getItemCount() > 1) {
                // Wraps past the last page: with 3 pages and page 2 showing, next is (2+1) % 3 =
                // 0.
                int next = (layoutManager.findFirstVisibleItemPosition() + 1) % adapter.getItemCount();
                pages.smoothScrollToPosition(next);
            }
            pages.postDelayed(this, FLIP_INTERVAL_MS);
        }
    };

    public FlippingWidgetView(ViewGroup parent, WidgetHolder widgetHolder) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_common_widget_flipping, parent, false), widgetHolder);
        pages = itemView.findViewById(R.id.lp_common_widget_pages);
        pages.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Makes each scroll settle on a whole page.
        new PagerSnapHelper().attachToRecyclerView(pages);
    }

    public FlippingWidgetView setAdapter(BaseWidgetRecyclerAdapter<?, ?> adapter) {
        pages.setAdapter(adapter);
        // Removing any pending flip first keeps a second setAdapter call from running two cycles
        // at once.
        pages.removeCallbacks(flip);
        pages.postDelayed(flip, FLIP_INTERVAL_MS);
        return this;
    }
}
