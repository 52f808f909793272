/*
 * Lists the ways of a domain for searching. The constructor flattens stations and sectors into
 * WayItems once, and setFilter chooses the visible subset. allItems keeps the full list and each
 * filter call rebuilds from it, so successive filters never narrow each other. Rows show the way's
 * icons, its name and a "station / sector" line. A click reports the row position through the base
 * adapter's listener.
 */
package fr.zenberel.modules.lifts.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.WayUtils;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.model.Sector;
import fr.zenberel.modules.lifts.core.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways of a domain whose name holds the filter text, each with its station and sector.
 */
public class SearchAdapter extends ArrayListRecyclerAdapter<SearchAdapter.WayItem, SearchAdapter.ViewHolder> {

	private final Domain domain;
	/**
	 * Full unfiltered list in domain order: each station's sectors in turn, and each sector's ways
	 * in turn.
	 */
	private final List<WayItem> allItems = new ArrayList<>();

	public SearchAdapter(Domain domain) {
		this.domain = domain;
		// A null domain or a null station list leaves the adapter empty, and a station with null
		// sectors is skipped.
		if (domain != null && domain.getStations() != null) {
			for (Station station : domain.getStations()) {
				if (station.getSectors() != null) {
					for (Sector sector : station.getSectors()) {
						for (Way way : sector.getWays()) {
							allItems.add(new WayItem(way, station, sector.getName()));
						}
					}
				}
			}
		}
		// Starts with every way visible, since a null filter keeps all items.
		setFilter(null);
	}

	public Domain getDomain() {
		return domain;
	}

	/**
	 * An empty filter keeps every way; case and accents are ignored.
	 */
	public void setFilter(String filter) {
		// Built from allItems on each call, so widening the filter brings back ways that an
		// earlier, narrower filter hid.
		List<WayItem> found = new ArrayList<>();
		for (WayItem item : allItems) {
			if (StringUtils.isEmpty(filter) || StringUtils.containsIgnoreCaseAndAccents(item.way.getName(), filter)) {
				found.add(item);
			}
		}
		replaceAll(found);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_lifts_way_item, parent, false));
		// The position is read when the click happens, so a row that moved after a new filter
		// still reports where it is now.
		holder.itemView.setOnClickListener(view -> fireOnClick(holder.getAdapterPosition()));
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		WayItem item = getItem(position);
		WayUtils.setWayTypeImage(item.way, holder.level);
		holder.name.setText(item.way.getName());
		// For a station named "North" and a sector named "Ridge", the line reads "North / Ridge".
		holder.message.setText(item.station.getName() + " / " + item.sector);
		WayUtils.setWayStateImage(item.way, holder.state);
	}

	public static class WayItem {

		public final Way way;
		public final Station station;
		/**
		 * Only the sector's name, captured when the item is built.
		 */
		public final String sector;

		WayItem(Way way, Station station, String sector) {
			this.way = way;
			this.station = station;
			this.sector = sector;
		}
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		final ImageView level;
		final TextView name;
		final TextView message;
		final ImageView state;

		ViewHolder(View view) {
			super(view);
			level = view.findViewById(R.id.level);
			name = view.findViewById(R.id.name);
			message = view.findViewById(R.id.message);
			state = view.findViewById(R.id.state);
		}
	}
}
