/*
 * RecyclerView adapter over a list of two-string arrays. Each row inflates fragment_activity_cell
 * into a CellViewHolder and shows index 0 as the title and index 1 as the value.
 */
package fr.zenberel.skiplus.modules.activity.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.CellViewHolder;

/**
 * Rows of a title and a value, each item being {title, value}.
 */
public class CellListAdapter extends ArrayListRecyclerAdapter<String[], CellViewHolder> {

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CellViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_activity_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {
        String[] item = getItem(position);
        // Each item needs at least two entries; a shorter array throws
        // ArrayIndexOutOfBoundsException while binding.
        holder.setTitleAndValue(item[0], item[1]);
    }
}
