/*
 * Keeps a single scroll offset in pixels along the main axis and derives the layout from it. The
 * centre position is that offset divided by the item size, which is measured once from item 0.
 * Each layout or scroll step detaches every child and places the items within maxVisibleItems/2 of
 * the centre around the view's middle. It then recycles the rest and passes each child's distance
 * from the centre to the post-layout listener. When the rounded centre changes, the selection
 * listeners are told in a later main-thread message. The offset is clamped between the first and
 * last item, so the carousel never loops.
 */
package fr.zenberel.modules.runwaymap.ui.carousel;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out in a row (HORIZONTAL, 0) or a column (VERTICAL, 1) around the middle of the list,
 * the centred item first; all items take the size of the first one. Tells its listeners which item
 * is in the centre.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    private static final int HORIZONTAL = RecyclerView.HORIZONTAL;

    public interface PostLayoutListener {
        /**
         * @param positionFromCenter how many item sizes the child is away from the centre
         */
        void transformChild(View child, float positionFromCenter, int orientation);
    }

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    private final int orientation;
    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PostLayoutListener postLayoutListener;
    /**
     * Half of this, rounded down, is the number of neighbours kept on each side of the centre. A
     * value of 3 lays out 3 children at a whole centre and 4 at a fractional one.
     */
    private int maxVisibleItems = 3;
    /**
     * Main-axis size of item 0, reused to space every item. A value of 0 means it has not been
     * measured yet.
     */
    private int itemSize;
    /**
     * Pixels scrolled from the point where item 0 is centred. Item n is centred when this equals n
     * * itemSize.
     */
    private int scrollOffset;
    private int pendingPosition = RecyclerView.NO_POSITION;
    /**
     * Last centre reported, so the listeners hear only changes.
     */
    private int centerItem = RecyclerView.NO_POSITION;

    /**
     * The carousel does not loop: circleLayout is not supported.
     */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.orientation = orientation;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation != HORIZONTAL;
    }

    @Override
    public void scrollToPosition(int position) {
        // Applied at the next layout, which turns it into an offset and clamps it to the item
        // range.
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Only the direction is returned: positive when the target lies past the current offset,
        // negative when it lies before, and 0 when it is already centred.
        float direction = Math.signum(targetPosition * itemSize - scrollOffset);
        return orientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, every view is recycled and the listeners are told NO_POSITION.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            select(RecyclerView.NO_POSITION);
            return;
        }
        if (itemSize == 0) {
            // Item 0 is measured alone. If items differ in size, the others are still spaced by
            // this one's size.
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            itemSize = orientation == HORIZONTAL ? getDecoratedMeasuredWidth(first) : getDecoratedMeasuredHeight(first);
            removeAndRecycleView(first, recycler);
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            // For example, position 4 with 120 px items gives an offset of 480, which the clamp
            // below then checks.
            scrollOffset = pendingPosition * itemSize;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        // Keeps the centre between the first and last item, also after the item count shrinks.
        // With 5 items of 120 px the offset stays within 0 to 480.
        scrollOffset = Math.max(0, Math.min(scrollOffset, (state.getItemCount() - 1) * itemSize));
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    /**
     * How far to scroll to bring the nearest item to the centre.
     */
    public int getOffsetCenterView() {
        // Rounds the centre to the nearest item and returns the gap. An offset of 130 with 120 px
        // items rounds to item 1 and gives -10.
        return itemSize == 0 ? 0 : Math.round(scrollOffset / (float) itemSize) * itemSize - scrollOffset;
    }

    private int scrollBy(int distance, RecyclerView.Recycler recycler) {
        // Before the first layout, nothing is consumed.
        if (getChildCount() == 0 || itemSize == 0) {
            return 0;
        }
        int offset = Math.max(0, Math.min(scrollOffset + distance, (getItemCount() - 1) * itemSize));
        // Only the part actually applied is returned, so RecyclerView learns when the scroll hits
        // the first or last item.
        int consumed = offset - scrollOffset;
        scrollOffset = offset;
        fill(recycler);
        return consumed;
    }

    private void fill(RecyclerView.Recycler recycler) {
        // Every child is scrapped and laid out again on each layout and scroll step, so positions
        // always come from scrollOffset.
        detachAndScrapAttachedViews(recycler);
        // Fractional centre position: an offset of 180 with 120 px items gives 1.5, halfway
        // between items 1 and 2.
        float center = scrollOffset / (float) itemSize;
        // With maxVisibleItems 3 and a centre of 1.5, first is 0 and last is 3, both clamped to
        // the list.
        int first = Math.max(0, (int) Math.floor(center) - maxVisibleItems / 2);
        int last = Math.min(getItemCount() - 1, (int) Math.ceil(center) + maxVisibleItems / 2);
        boolean horizontal = orientation == HORIZONTAL;
        int mainCenter = (horizontal ? getWidth() : getHeight()) / 2;
        int crossCenter = (horizontal ? getHeight() : getWidth()) / 2;
        for (int position = first; position <= last; position++) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            float fromCenter = position - center;
            // Places the item's centre at its distance from the middle in pixels. At a centre of
            // 1.5, item 2 is 0.5 away, so its centre sits 60 px past the middle.
            int start = mainCenter + Math.round(fromCenter * itemSize) - itemSize / 2;
            if (horizontal) {
                // The far edge uses height - height/2, so an odd size keeps its full extent: a
                // height of 51 spans from -25 to +26.
                layoutDecorated(child, start, crossCenter - height / 2, start + width, crossCenter + height - height / 2);
            } else {
                layoutDecorated(child, crossCenter - width / 2, start, crossCenter + width - width / 2, start + height);
            }
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(child, fromCenter, orientation);
            }
        }
        // Children left in the scrap are the ones now outside the range, and they are recycled.
        // The list is copied because recycling changes the scrap list during the loop.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            removeAndRecycleView(holder.itemView, recycler);
        }
        // Rounds half up, so a centre of 1.5 selects item 2.
        select(Math.round(center));
    }

    private void select(int position) {
        if (position != centerItem) {
            centerItem = position;
            // listeners may change the adapter, which is not allowed during a layout or a scroll
            handler.post(() -> {
                // Each listener gets the position captured when the task was posted. If the centre
                // moves again before the task runs, a later post follows with the newer position.
                for (OnCenterItemSelectionListener listener : selectionListeners) {
                    listener.onCenterItemChanged(position);
                }
            });
        }
    }
}
