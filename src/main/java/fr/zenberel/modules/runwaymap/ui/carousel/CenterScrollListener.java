/*
 * Listens for the end of each scroll. When the RecyclerView goes idle under a
 * CarouselLayoutManager, it smooth-scrolls by getOffsetCenterView along whichever axis the manager
 * scrolls.
 */
package fr.zenberel.modules.runwaymap.ui.carousel;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Once a scroll stops, brings the nearest item to the centre.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof CarouselLayoutManager) {
            int offset = ((CarouselLayoutManager) layoutManager).getOffsetCenterView();
            // An offset of zero means an item already sits at the centre, so no scroll is started.
            // The instanceof check above makes this listener do nothing under any other layout
            // manager.
            if (offset != 0) {
                if (layoutManager.canScrollHorizontally()) {
                    recyclerView.smoothScrollBy(offset, 0);
                } else {
                    recyclerView.smoothScrollBy(0, offset);
                }
            }
        }
    }
}
