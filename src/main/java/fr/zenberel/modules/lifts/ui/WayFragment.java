/*
 * Shows one way with its type and state icons, name, state label, message and a list of details.
 * afterViews chooses the source by whether fakeId is null: the parent's domain through
 * domainUpdate, or an asynchronous LiftsManager fetch with callbacks. Both sources end in showWay,
 * which fills the views and moves the UIStateDelegate to DATA. A failed fetch moves it to an error
 * state instead, and a lookup that finds nothing moves it to EMPTY.
 */
package fr.zenberel.modules.lifts.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.components.runwaymap.model.WayType;
import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.LiftsManager;
import fr.zenberel.modules.lifts.core.WayUtils;
import fr.zenberel.modules.lifts.ui.adapter.WayDetailAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

/**
 * One way: its state, message and details. Opened from the lifts screen it reads the way from the
 * domain by its fake id; opened from another module it loads the way by map, id and type.
 */
@EFragment(R.layout.lp_lifts_way)
public class WayFragment extends AbstractModuleFragment implements PRLFragment.ChildLoading {

	/**
	 * Used only on the loading path, passed to each LiftsManager call together with wayId.
	 */
	@FragmentArg
	long slopeMapId;

	@FragmentArg
	long wayId;

	@FragmentArg
	WayType wayType;

	/**
	 * When null, afterViews loads the way by id. Otherwise the way is looked up in the parent's
	 * domain together with wayType.
	 */
	@FragmentArg
	String fakeId;

	@ViewById
	ImageView level;

	@ViewById
	TextView name;

	@ViewById
	ImageView state;

	@ViewById
	TextView stateLabel;

	@ViewById
	TextView message;

	@ViewById
	RecyclerView recyclerView;

	private final WayDetailAdapter adapter = new WayDetailAdapter();
	private UIStateDelegate stateDelegate;
	private PRLFragment parent;

	@AfterViews
	void afterViews() {
		// Created before any state is set, because load callbacks and domainUpdate both use it.
		stateDelegate = new UIStateDelegate(getView(), R.id.detail);
		recyclerView.setAdapter(adapter);
		if (fakeId == null) {
			stateDelegate.setState(UIStateDelegate.UIState.LOADING);
			load();
		} else if (parent != null) {
			domainUpdate();
		}
	}

	private void load() {
		LiftsManager manager = new LiftsManager();
		// wayType must be set on this path, since switching on a null enum throws
		// NullPointerException.
		switch (wayType) {
			case SLOPE:
				manager.retrieveSlope(slopeMapId, wayId, CacheStrategy.ASYNC_IF_NEEDED, callback());
				break;
			case LIFT:
				manager.retrieveLift(slopeMapId, wayId, CacheStrategy.ASYNC_IF_NEEDED, callback());
				break;
			case LINK:
				manager.retrieveLink(slopeMapId, wayId, CacheStrategy.ASYNC_IF_NEEDED, callback());
				break;
		}
	}

	/**
	 * A fresh callback for each request, typed to the way class that the chosen retrieve method
	 * returns.
	 */
	private <T extends Way> ApiCache.Callback<T> callback() {
		return new ApiCache.Callback<T>() {
			@Override
			public void onDataRetrieved(T data, DateTime date, boolean fromCache, Exception e) {
				// The result may arrive after the view is gone; the check skips the update then.
				// The date, cache flag and exception passed along with the data are not used.
				if (getView() != null) {
					showWay(data);
				}
			}

			@Override
			public void onDataNotRetrieved(Exception e) {
				// Only the error state is shown. Any way displayed earlier stays in the views
				// behind it.
				if (getView() != null) {
					stateDelegate.error(e);
				}
			}
		};
	}

	@Override
	public void setParent(PRLFragment parent) {
		this.parent = parent;
	}

	@Override
	public void loadingStateChange() {
		// The way screen shows no update state.
	}

	@Override
	public void domainUpdate() {
		Way way = parent.getDomain().getWay(fakeId, wayType);
		// When the domain holds no way for this fake id and type, the empty state is shown.
		if (way == null) {
			stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
		} else {
			showWay(way);
		}
	}

	private void showWay(Way way) {
		WayUtils.setWayTypeImage(way, level);
		name.setText(way.getName());
		WayUtils.setWayStateImage(way, state);
		// A way with no state, or a state whose label resource is 0, gets an empty label instead
		// of a getString call with 0.
		int label = way.getState() == null ? 0 : way.getState().getStateLabelRes();
		stateLabel.setText(label == 0 ? "" : getString(label));
		message.setText(way.getMessage());
		// The message line is hidden whenever the message has no length, so an empty message
		// leaves no blank line.
		message.setVisibility(StringUtils.hasLength(way.getMessage()) ? View.VISIBLE : View.GONE);
		// Replaces the whole detail list each time a way is shown, so a domain update cannot leave
		// stale rows.
		adapter.replaceAll(WayUtils.getWayDetails(getContext(), way));
		stateDelegate.setState(UIStateDelegate.UIState.DATA);
	}
}
