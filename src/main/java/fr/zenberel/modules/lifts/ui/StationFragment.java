/*
 * Shows the sectors of one station, which it finds by name in the domain held by the parent
 * PRLFragment. Clicking a way pushes a WayFragment onto that parent. setParent may run before or
 * after the views are bound, so afterViews and domainUpdate both depend on it. domainUpdate keeps
 * the open sectors across each data refresh.
 */
package fr.zenberel.modules.lifts.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.model.Station;
import fr.zenberel.modules.lifts.ui.adapter.SectorAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * One station of the domain: its sectors, each opening on its ways.
 */
@EFragment(R.layout.lp_lifts_station)
public class StationFragment extends AbstractModuleFragment implements PRLFragment.ChildLoading, ArrayListRecyclerAdapter.OnClickListener<Way> {

	/**
	 * Injected from the fragment arguments. It is the key for every domain lookup and also the top
	 * bar title.
	 */
	@FragmentArg
	String stationName;

	@ViewById
	RecyclerView recyclerView;

	/**
	 * Created together with the fragment, so setParent can hand the parent to it before any view
	 * exists.
	 */
	private final SectorAdapter adapter = new SectorAdapter();
	private PRLFragment parent;

	@AfterViews
	void afterViews() {
		adapter.setOnClickListener(this);
		recyclerView.setAdapter(adapter);
		// Without a parent yet, the parent's next data fills the list.
		if (parent != null) {
			domainUpdate();
		}
	}

	@Override
	protected void setupTopBarConfig(Context context) {
		super.setupTopBarConfig(context);
		topBarConfig.setTitle(stationName);
	}

	@Override
	public void setParent(PRLFragment parent) {
		this.parent = parent;
		adapter.setParent(parent);
	}

	@UiThread
	@Override
	public void loadingStateChange() {
		// Rebinds every row without changing the station data.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void domainUpdate() {
		Station station = parent.getDomain().getStation(stationName);
		// If the domain no longer holds this station, the list keeps its last content.
		if (station != null) {
			// The expanded ids are read before setStation and restored after it, so the sectors
			// the user opened stay open across a refresh.
			List<Integer> expanded = adapter.getExpandedSectorIds();
			adapter.setStation(station);
			adapter.setExpandedSectorIds(expanded);
		}
	}

	@Override
	public void onItemClick(int position, Way way) {
		Station station = parent.getDomain().getStation(stationName);
		// The child gets a fake id built from the way and station name. That makes it read the way
		// from the parent's domain rather than load it. Its title is the way's sector name.
		WayFragment wayFragment = WayFragment_.builder()
				.fakeId(way.getFakeId(stationName)).wayType(way.getWayType())
				.slopeMapId(station.getSlopeMapId())
				.build();
		wayFragment.setParent(parent);
		wayFragment.setOverrideTitle(station.getSector(way).getName());
		parent.addFragment(wayFragment);
	}
}
