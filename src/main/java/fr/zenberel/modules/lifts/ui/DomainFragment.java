/*
 * Shows the domain held by a parent PRLFragment. domainUpdate fills the open and level blocks, the
 * message, the update date and the station list from the parent's Domain, and loadingStateChange
 * mirrors the parent's last update state on the status icon. setParent has to come before
 * setupTopBarConfig, which reads the parent directly. A tapped station opens a StationFragment
 * that shares the same parent.
 */
package fr.zenberel.modules.lifts.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.WayUtils;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.model.Station;
import fr.zenberel.modules.lifts.ui.adapter.StationAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The whole domain: its open counts by type and level, its message, and its stations.
 */
@EFragment(R.layout.lp_lifts_domain)
public class DomainFragment extends AbstractModuleFragment implements PRLFragment.ChildLoading, ArrayListRecyclerAdapter.OnClickListener<Station> {

	@ViewById
	ViewGroup blockOpen;

	@ViewById
	ViewGroup blockLevel;

	@ViewById
	TextView message;

	@ViewById
	TextView updateDate;

	@ViewById
	ImageView updateStatus;

	@ViewById
	RecyclerView recyclerView;

	/**
	 * Built with the fragment, so the same adapter is reattached to each new view.
	 */
	private final StationAdapter adapter = new StationAdapter();
	private PRLFragment parent;

	@AfterViews
	void afterViews() {
		// afterViews runs for every new view, so the listener and adapter are set again each time.
		adapter.setOnClickListener(this);
		recyclerView.setAdapter(adapter);
		// Without a parent yet, the parent's next data fills the screen.
		if (parent != null) {
			domainUpdate();
		}
	}

	@Override
	protected void setupTopBarConfig(Context context) {
		super.setupTopBarConfig(context);
		topBarConfig.setTitle(parent.getDomain().getName());
	}

	@Override
	public void setParent(PRLFragment parent) {
		this.parent = parent;
	}

	@Override
	public void loadingStateChange() {
		// Needs the parent set and updateStatus bound.
		UIStateDelegate.setUpdateIcon(updateStatus, parent.getLastUpdateState());
	}

	@Override
	public void domainUpdate() {
		Domain domain = parent.getDomain();
		int color = ContextCompat.getColor(getContext(), R.color.lp_lifts_foreground_grey);
		WayUtils.fillState(blockOpen, domain, color);
		WayUtils.fillLevel(blockLevel, domain, color, domain.isShowOpenPercentage());
		message.setText(domain.getMessage());
		// Hidden with GONE when hasLength fails, so the empty message takes no layout space.
		message.setVisibility(StringUtils.hasLength(domain.getMessage()) ? View.VISIBLE : View.GONE);
		// Empty without a date; otherwise the label and the short date-time are joined by one
		// space.
		updateDate.setText(domain.getDateInfo() == null ? "" : getString(R.string.lp_lifts_updated) + " " + DateUtils.formatShortDateTime(domain.getDateInfo()));
		loadingStateChange();
		// The whole station list is replaced, not merged.
		adapter.replaceAll(domain.getStations());
	}

	@Override
	public void onItemClick(int position, Station station) {
		StationFragment fragment = StationFragment_.builder()
				.stationName(station.getName())
				.build();
		// The child gets this fragment's parent before it is added through that parent.
		fragment.setParent(parent);
		parent.addFragment(fragment);
	}
}
