package fr.zenberel.modules.common.widget;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a flipping widget, one per item.
 */
public abstract class BaseWidgetRecyclerAdapter<T, VH extends BaseWidgetView<?>> extends RecyclerView.Adapter<VH> {

    private final FlippingWidgetView flippingWidgetView;
    protected final WidgetHolder widgetHolder;
    private final List<T> items = new ArrayList<>();

    public BaseWidgetRecyclerAdapter(FlippingWidgetView flippingWidgetView, WidgetHolder widgetHolder) {
        this.flippingWidgetView = flippingWidgetView;
        this.widgetHolder = widgetHolder;
    }

    /**
     * The item at the position, or null when there is none.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void replaceAll(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    protected void setLoadingState(boolean active) {
        flippingWidgetView.setLoadingState(active);
    }
}
