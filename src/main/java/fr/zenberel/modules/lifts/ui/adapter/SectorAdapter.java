/*
 * Builds an expandable RecyclerView list for one station with FlexibleAdapter: an optional station
 * header row, then one collapsible row per sector whose child rows are that sector's ways.
 * setStation and setFilter rebuild the whole item list, and when a filter is set each sector is
 * replaced by a filtered copy and dropped if no ways remain. Expanded sectors can be saved as
 * sector ids with getExpandedSectorIds and reapplied with setExpandedSectorIds after a rebuild.
 * Tapping a way row passes the way to the registered listener, and tapping a sector row toggles it
 * unless the station has a single sector.
 */
package fr.zenberel.modules.lifts.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.components.runwaymap.model.WayMaintenance;
import fr.zenberel.components.runwaymap.model.WayState;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.WayUtils;
import fr.zenberel.modules.lifts.core.model.Filter;
import fr.zenberel.modules.lifts.core.model.Sector;
import fr.zenberel.modules.lifts.core.model.Station;
import fr.zenberel.modules.lifts.ui.PRLFragment;

import java.util.ArrayList;
import java.util.List;

public class SectorAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

	/**
	 * May stay null; way clicks are only forwarded when it is set.
	 */
	private ArrayListRecyclerAdapter.OnClickListener<Way> onClickListener;
	private Station station;
	/**
	 * Supplies the context for filtering and the last update state for the header, so it must be
	 * set before setFilter is called with a filter and before the header is bound.
	 */
	private PRLFragment parent;
	/**
	 * Kept so that setStation can rebuild the list with the filter already in force.
	 */
	private Filter filter;

	public SectorAdapter() {
		super(new ArrayList<AbstractFlexibleItem>());
	}

	public void setParent(PRLFragment parent) {
		this.parent = parent;
	}

	public void setStation(Station station) {
		this.station = station;
		// Reapplies the current filter with null map data; the station must be non-null, since
		// setFilter reads its sectors right away.
		setFilter(filter, null);
	}

	public void setOnClickListener(ArrayListRecyclerAdapter.OnClickListener<Way> onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Rebuilds every row from the current station, so a station must be set first. The header row
	 * is added only when there are at least two sectors, which shifts the first sector to position
	 * 1.
	 */
	public void setFilter(Filter filter, MapData mapData) {
		this.filter = filter;
		// Clearing drops the expanded state as well, so callers that want to keep it read
		// getExpandedSectorIds before the rebuild and pass the ids back afterwards.
		clear();
		if (station.getSectors() != null) {
			if (station.getSectors().size() > 1) {
				addItem(new StationItem(station));
			}
			if (filter == null) {
				for (Sector sector : station.getSectors()) {
					addSector(sector);
				}
			} else {
				for (Sector sector : station.getSectors()) {
					Sector filteredSector = sector.getFilteredSector(parent.getContext(), filter, mapData);
					// A sector whose filtered copy has no ways is left out entirely rather than
					// shown as an empty header.
					if (filteredSector.getWayNumber() > 0) {
						addSector(filteredSector);
					}
				}
			}
		}
	}

	private void addSector(Sector sector) {
		// Sectors are added collapsed, so the item count here is the header plus the earlier
		// sectors, which is this sector's own position. For example, with a header, the first
		// sector gets 1 and the second gets 2.
		SectorItem item = new SectorItem(sector, getItemCount());
		for (Way way : sector.getWays()) {
			item.addSubItem(new WayItem(item, way));
		}
		addItem(item);
	}

	public List<Integer> getExpandedSectorIds() {
		ArrayList<Integer> ids = new ArrayList<>();
		for(AbstractFlexibleItem item : getExpandedItems()) {
			// The cast holds because SectorItem is the only expandable item type this adapter
			// adds.
			ids.add(((SectorItem) item).sector.getSectorId());
		}
		return ids;
	}

	/**
	 * When the list holds exactly one row, that row is expanded whatever the ids say, so a lone
	 * sector always opens. Otherwise ids must be non-null whenever there are rows to check.
	 */
	public void setExpandedSectorIds(List<Integer> ids) {
		int size = getItemCount();
		if (size == 1) {
			// Single item: expand it
			if(getItem(0) instanceof SectorItem) expand(0);
		} else {
			// Expand the sectors whose ids are listed
			for (--size; size >= 0; size--) {
				AbstractFlexibleItem item = getItem(size);
				if (item instanceof SectorItem && ids.contains(((SectorItem) item).sector.getSectorId())) {
					expand(size);
				}
			}
		}
	}

	private class StationViewHolder extends FlexibleViewHolder {

		private final ViewGroup blockOpen;
		private final TextView updateDate;
		private final ImageView updateStatus;
		private final TextView message;

		StationViewHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter);
			blockOpen = view.findViewById(R.id.blockOpen);
			updateDate = view.findViewById(R.id.updateDate);
			updateStatus = view.findViewById(R.id.updateStatus);
			message = view.findViewById(R.id.message);
		}
	}

	public class StationItem extends AbstractFlexibleItem<StationViewHolder> {

		private final Station station;

		StationItem(Station station) {
			this.station = station;
		}

		@Override
		public int getLayoutRes() {
			return R.layout.lp_lifts_station_header;
		}

		@Override
		public StationViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
			return new StationViewHolder(view, adapter);
		}

		@Override
		public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, StationViewHolder holder, int i, List<Object> list) {
			if (station.getDateInfo() != null) {
				String dateString = holder.updateDate.getContext().getString(R.string.lp_lifts_updated) + " " + DateUtils.formatShortDateTime(station.getDateInfo());
				holder.updateDate.setText(dateString);
			} else {
				holder.updateDate.setText("");
			}
			UIStateDelegate.setUpdateIcon(holder.updateStatus, parent.getLastUpdateState());
			if (station.getSectors() != null && station.getSectors().size() > 1) {
				WayUtils.fillStateAndLevel(holder.blockOpen, station, ResourceUtil.getColor(holder.blockOpen.getContext(), R.attr.zenberel_color_navbar));
				holder.blockOpen.setVisibility(View.VISIBLE);
			} else {
				holder.blockOpen.setVisibility(View.GONE);
			}
			// The message is shown only when the station info, its diffusion message and that
			// message's own canShowMessageDiffusion check all allow it.
			if (station.getInfo() != null && station.getInfo().getMessageDiffusion() != null && station.getInfo().getMessageDiffusion().canShowMessageDiffusion()) {
				holder.message.setText(station.getInfo().getMessageDiffusion().getText());
				holder.message.setTextColor(station.getInfo().getMessageDiffusion().getFontColor());
				holder.message.setVisibility(View.VISIBLE);
			} else {
				holder.message.setVisibility(View.GONE);
			}
		}

		/**
		 * Items compare by identity, so two items built from the same station are never equal.
		 */
		@Override
		public boolean equals(Object o) {
			return this == o;
		}
	}

	public class SectorItem extends AbstractExpandableHeaderItem<SectorViewHolder, WayItem> {

		private final Sector sector;
		/**
		 * The position the sector held when it was added; it is used only to alternate the row
		 * background.
		 */
		private final int sectorPosition;

		SectorItem(Sector sector, int sectorPosition) {
			// The item starts collapsed, so its ways are not counted in getItemCount while the
			// remaining sectors are added.
			setExpanded(false);
			this.sector = sector;
			this.sectorPosition = sectorPosition;
		}

		@Override
		public int getLayoutRes() {
			return R.layout.lp_lifts_sector_item;
		}

		@Override
		public SectorViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
			return new SectorViewHolder(view, adapter);
		}

		@Override
		public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, SectorViewHolder holder, int i, List<Object> list) {
			holder.name.setText(sector.getName());
			// Even positions get grey_1 and odd positions get grey_2. With a header row, the first
			// sector sits at 1 and gets grey_2.
			holder.getContentView().setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), sectorPosition % 2 == 0 ? R.color.lp_lifts_background_grey_1 : R.color.lp_lifts_background_grey_2));
			WayUtils.fillStateAndLevel(holder.blockOpen, sector, ContextCompat.getColor(holder.blockOpen.getContext(), R.color.lp_lifts_foreground_grey));
			// The arrow and the click handling are refreshed on every bind, because views are
			// reused across sectors and stations.
			holder.updateSectionCollapseToggle();
		}

		@Override
		public boolean equals(Object o) {
			return this == o;
		}
	}

	private class SectorViewHolder extends ExpandableViewHolder {


		private final ViewGroup blockOpen;
		final TextView name;
		final ImageView collapseButton;

		SectorViewHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter, true);
			this.name = view.findViewById(R.id.name);
			this.blockOpen = view.findViewById(R.id.blockOpen);
			this.collapseButton = view.findViewById(R.id.collapseButton);
		}

		void updateSectionCollapseToggle() {
			// With a single sector the arrow is hidden and no click listener is set, so the row
			// cannot be toggled by tapping. The check runs on each bind, using the station at that
			// time, since a holder made for one station is reused after setStation.
			if (SectorAdapter.this.station != null && SectorAdapter.this.station.getSectors() != null && SectorAdapter.this.station.getSectors().size() <= 1 && collapseButton != null) {
				// Only one sector: no collapse toggle
				collapseButton.setVisibility(View.GONE);
				getContentView().setOnClickListener(null);
			} else {
				if (collapseButton != null) {
					collapseButton.setVisibility(View.VISIBLE);
				}
				// Routes taps on the row to onClick below, which hands them to the base holder and
				// then refreshes the arrow.
				getContentView().setOnClickListener(this);
			}
			if (collapseButton != null) {
				// The icon follows the adapter's expanded state for this holder's current
				// position: lp_common_bottom when expanded, lp_common_next when collapsed.
				int icon = SectorAdapter.this.isExpanded(getFlexibleAdapterPosition()) ? R.drawable.lp_common_bottom : R.drawable.lp_common_next;
				collapseButton.setImageDrawable(ContextCompat.getDrawable(collapseButton.getContext(), icon));
			}
		}

		@Override
		public void onClick(View view) {
			// The base class handles the click first, so the arrow that follows reflects the state
			// that call leaves behind.
			super.onClick(view);
			updateSectionCollapseToggle();
		}
	}

	/**
	 * A child row of a sector, linked to its SectorItem through getHeader.
	 */
	class WayItem extends AbstractFlexibleItem<WayViewHolder> implements ISectionable<WayViewHolder, SectorItem> {

		private final SectorItem header;
		private final Way way;

		WayItem(SectorItem header, Way way) {
			this.header = header;
			this.way = way;
		}

		@Override
		public SectorItem getHeader() {
			return header;
		}

		@Override
		public int getLayoutRes() {
			return R.layout.lp_lifts_way_item;
		}

		@Override
		public WayViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
			return new WayViewHolder(view, adapter);
		}

		@Override
		public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, WayViewHolder holder, int i, List<Object> list) {
			WayUtils.setWayTypeImage(way, holder.level);
			holder.name.setText(way.getName());
			if (StringUtils.hasLength(way.getMessage())) {
				holder.message.setText(way.getMessage());
				holder.message.setVisibility(View.VISIBLE);
			} else {
				holder.message.setVisibility(View.GONE);
			}
			WayUtils.setWayStateImage(way, holder.state);
			String timeStr = null;
			@ColorInt int timeColor = Color.BLACK;
			// A start time is shown only for ways in the OPEN_PREVISION state, and "00:00" counts
			// as no time. For example, start "09:00" with updated "09:30" shows 09:30 in orange,
			// while an updated time of "09:00" or "00:00" shows 09:00 in black.
			if (way.getState() == WayState.OPEN_PREVISION) {
				if(!TextUtils.isEmpty(way.getStartHour()) && !"00:00".equals(way.getStartHour())) {
					timeStr = way.getStartHour();
				}
				if(!TextUtils.isEmpty(way.getUpdatedStartHour())
						&& !"00:00".equals(way.getUpdatedStartHour())
						&& !way.getUpdatedStartHour().equals(way.getStartHour())) {
					timeStr = way.getUpdatedStartHour();
					timeColor = ContextCompat.getColor(holder.time.getContext(), R.color.lp_lifts_orange);
				}
			}
			if (timeStr != null) {
				holder.time.setText(timeStr);
				holder.time.setTextColor(timeColor);
				holder.time.setVisibility(View.VISIBLE);
			} else {
				holder.time.setVisibility(View.GONE);
			}
			// The grooming marker appears only for slopes whose maintenance id is set and is not
			// NO_ENTRETIEN.
			if (way instanceof Slope && ((Slope) way).getMaintenanceId() != null && ((Slope) way).getMaintenanceId() != WayMaintenance.NO_ENTRETIEN) {
				holder.groom.setVisibility(View.VISIBLE);
			} else {
				holder.groom.setVisibility(View.GONE);
			}
			// A wait of -1 hides the waiting-time label, and any other value is formatted into the
			// lp_lifts_item_waiting_time string.
			if (way instanceof Lift && ((Lift) way).getWait() != -1) {
				holder.waitingTime.setText(holder.itemView.getContext().getString(R.string.lp_lifts_item_waiting_time, ((Lift) way).getWait()));
				holder.waitingTime.setVisibility(View.VISIBLE);
			} else {
				holder.waitingTime.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean equals(Object o) {
			return this == o;
		}

		/**
		 * The header is fixed when the item is built, so calls to set it have no effect.
		 */
		@Override
		public void setHeader(SectorItem sectorItem) {
		}
	}

	private class WayViewHolder extends FlexibleViewHolder implements View.OnClickListener {

		final ImageView level;
		final TextView name;
		final TextView message;
		final ImageView state;
		final View groom;
		final TextView time;
		final TextView waitingTime;

		WayViewHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter);
			this.level = view.findViewById(R.id.level);
			this.name = view.findViewById(R.id.name);
			this.message = view.findViewById(R.id.message);
			this.waitingTime = view.findViewById(R.id.waiting_time);
			this.time = view.findViewById(R.id.time);
			this.groom = view.findViewById(R.id.groom);
			this.state = view.findViewById(R.id.state);
			// The whole row is clickable, and its taps go to onClick below.
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			super.onClick(view);
			// The position can be NO_POSITION while a layout is pending, and in that case the
			// click is ignored.
			int position = getAdapterPosition();
			if (SectorAdapter.this.onClickListener != null && position != RecyclerView.NO_POSITION) {
				// The position counts every visible row, including the header and sector rows, so
				// the item is type-checked. The listener receives this flat adapter position, not
				// the way's index within its sector.
				AbstractFlexibleItem item = SectorAdapter.this.getItem(position);
				if (item instanceof WayItem) {
					SectorAdapter.this.onClickListener.onItemClick(position, ((WayItem) item).way);
				}
			}
		}
	}
}
