/*
 * Lists stations. Each row shows the station's name and a block that WayUtils.fillStateAndLevel
 * fills from the station in the module's grey foreground colour. Rows use the sector item layout.
 * A click reports the row's current position through the base adapter's listener.
 */
package fr.zenberel.modules.lifts.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.WayUtils;
import fr.zenberel.modules.lifts.core.model.Station;

/**
 * The stations of a domain, each with its open counts.
 */
public class StationAdapter extends ArrayListRecyclerAdapter<Station, StationAdapter.ViewHolder> {

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Reuses the sector item layout, so that layout must keep the name and blockOpen ids that
		// ViewHolder looks up.
		final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_lifts_sector_item, parent, false));
		// The adapter position is read at click time, so it matches the current list rather than
		// the list when the row was bound.
		holder.itemView.setOnClickListener(view -> fireOnClick(holder.getAdapterPosition()));
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		Station station = getItem(position);
		holder.name.setText(station.getName());
		// The grey colour is resolved from the row's context at every bind and passed to the
		// shared filler.
		WayUtils.fillStateAndLevel(holder.blockOpen, station, ContextCompat.getColor(holder.itemView.getContext(), R.color.lp_lifts_foreground_grey));
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		final TextView name;
		final ViewGroup blockOpen;

		ViewHolder(View view) {
			super(view);
			name = view.findViewById(R.id.name);
			blockOpen = view.findViewById(R.id.blockOpen);
		}
	}
}
