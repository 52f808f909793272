/*
 * Maps each adapter position to a header view, an item of the base list or a footer view, shifting
 * item indices by the header count. Header and footer views are shown as given; only item rows
 * reach the subclass's create and bind methods.
 */
package fr.zenberel.modules.common.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are the header views, then one row per item (the layout
 * getItemLayoutId()), then the footer views. Positions are adapter positions.
 */
public abstract class ArrayListHeaderFooterRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends ArrayListRecyclerAdapter<T, RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    protected abstract int getItemLayoutId();

    public abstract VH onCreateViewHolder(View view);

    public abstract void onBindViewHolder(VH holder, T item, int position);

    public void addHeader(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public void addFooter(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        // A header position gives a negative index and a footer one an index past the items, and
        // the base returns null for both, so fireOnClick ignores those rows.
        return super.getItem(position - headers.size());
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // Headers take odd types 1, 3, 5... and footers even types from 2, so each such view
            // has its own type and is never placed in another's holder.
            return TYPE_HEADER + 2 * position;
        }
        int footer = position - headers.size() - items.size();
        return footer >= 0 ? TYPE_FOOTER + 2 * footer : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return onCreateViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false));
        }
        // Header type 3 gives index 3 / 2 = 1; footer type 4 gives 4 / 2 - 1 = 1.
        View view = viewType % 2 == TYPE_HEADER ? headers.get(viewType / 2) : footers.get(viewType / 2 - 1);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            onBindViewHolder((VH) holder, getItem(position), position);
        }
    }
}
