package fr.zenberel.modules.common.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A RecyclerView adapter over a list of items, telling its listener which item is clicked.
 */
public abstract class ArrayListRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Every method below that changes this list also calls notifyDataSetChanged.
     */
    protected final ArrayList<T> items = new ArrayList<>();
    private OnClickListener<T> onClickListener;

    public interface OnClickListener<T> {
        void onItemClick(int position, T item);
    }

    public void setOnClickListener(OnClickListener<T> onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The item at the adapter position, or null when there is none.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void replaceAll(Collection<? extends T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Tells the listener of a click on the row at the adapter position, when it holds an item.
     */
    public void fireOnClick(int position) {
        T item = getItem(position);
        // Rows with no item, such as out-of-range positions or the subclass's headers and footers,
        // are not reported.
        if (onClickListener != null && item != null) {
            onClickListener.onItemClick(position, item);
        }
    }
}
