/*
 * Shows the lifts screen. Each resume loads the Domain through LiftsManager, and the answer picks
 * a child fragment: a station view for one station, a domain view otherwise. Later answers are
 * pushed to the top ChildLoading child. After each answer, good or failed, one refresh is
 * scheduled a minute later while resumed, which loops load, answer, timer. Load states are kept in
 * lastUpdateState and relayed to the top child.
 */
package fr.zenberel.modules.lifts.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.LiftsManager;
import fr.zenberel.modules.lifts.core.model.Domain;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.joda.time.DateTime;

@EFragment(R.layout.lp_lifts_prl)
public class PRLFragment extends AbstractModuleFragment implements ApiCache.Callback<Domain> {

	/**
	 * Starts as ERROR until the first load sets LOADING.
	 */
	private UIStateDelegate.UIState lastUpdateState = UIStateDelegate.UIState.ERROR;

	private LiftsManager liftsManager;
	private Domain domain;
	private SearchWayDelegate searchWayDelegate;
	/**
	 * A cancelled Timer cannot schedule again, so startTimer replaces it with a new one.
	 */
	private Timer timer = new Timer();

	private UIStateDelegate stateDelegate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps this instance, with its domain and timer, across configuration changes.
		setRetainInstance(true);
		return inflater.inflate(R.layout.lp_lifts_prl, container, false);
	}

	@AfterViews
	void afterViews() {
		stateDelegate = new UIStateDelegate(getView(), R.id.container);
		liftsManager = new LiftsManager();
		liftsManager.setSourceId(sourceId);

		searchWayDelegate = new SearchWayDelegate(this);
		stateDelegate.setState(UIStateDelegate.UIState.LOADING);
	}

	public void load(int cacheStrategy) {
		// Drops any pending refresh so two loads are not in flight from the timer and a caller.
		stopTimer();
		setLastUpdateState(UIStateDelegate.UIState.LOADING);
		liftsManager.retrieveDomain(cacheStrategy, this);
	}

	@Override
	public void onDataRetrieved(Domain data, DateTime creationDate, boolean isFromCache, Exception e) {
		// An answer for a screen already left (no longer added) is dropped; showing it again
		// loads anew.
		if (isActivityFinished()) {
			return;
		}
		domain = data;

		// Data that comes with an exception is still shown, but the state is ERROR.
		setLastUpdateState(e == null ? UIStateDelegate.UIState.DATA : UIStateDelegate.UIState.ERROR);

		FragmentManager fragmentManager = getChildFragmentManager();
		// No stations: the whole child back stack is popped and the EMPTY view shown.
		if (CollectionUtils.isEmpty(domain.getStations())) {
			int nb = fragmentManager.getBackStackEntryCount();
			for (int i = 0; i < nb; i++) {
				fragmentManager.popBackStack();
			}
			stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
		} else {
			// On the first data a child is added; when a child already exists it refreshes itself
			// through domainUpdate.
			ChildLoading loading = getTopFragment();
			if (loading == null) {
				if (domain.getStations().size() == 1) {
					StationFragment fragment = StationFragment_.builder()
							.stationName(domain.getStations().get(0).getName())
							.build();
					fragment.setParent(this);
					addFragment(fragment);
				} else {
					DomainFragment fragment = DomainFragment_.builder().build();
					fragment.setParent(this);
					addFragment(fragment);
				}
			} else {
				loading.domainUpdate();
			}
			searchWayDelegate.setDomain(domain);

			stateDelegate.setState(UIStateDelegate.UIState.DATA);
		}
		startTimer();
	}

	public void onDataNotRetrieved(Exception e) {
		if (isActivityFinished()) {
			return;
		}
		// An older domain stays on screen; the error view is shown only when nothing was ever
		// loaded.
		if (domain == null) {
			stateDelegate.error(e);
		}
		setLastUpdateState(UIStateDelegate.UIState.ERROR);
		startTimer();
	}

	/**
	 * Replaces the container's child and adds the change to the back stack; anything thrown by the
	 * transaction is ignored, so the screen stays as it was.
	 */
	void addFragment(AbstractModuleFragment fragment) {
		try {
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment)
					.addToBackStack(null)
					.commit();
		} catch (Throwable ignored) {
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		searchWayDelegate.onCreateOptionsMenu(menu, inflater);
	}

	public Domain getDomain() {
		return domain;
	}

	//UI State

	public void setLastUpdateState(UIStateDelegate.UIState lastUpdateState) {
		this.lastUpdateState = lastUpdateState;
		ChildLoading loading = getTopFragment();
		if (loading != null) {
			loading.setParent(this);
			loading.loadingStateChange();
		}
	}

	/**
	 * Scans from last to first, so the most recently added ChildLoading wins; null when none
	 * exists.
	 */
	private ChildLoading getTopFragment() {
		List<Fragment> list = getChildFragmentManager().getFragments();
		for (int i = list.size(); i > 0; i--) {
			Fragment f = list.get(i - 1);
			if (f instanceof ChildLoading) {
				return (ChildLoading) f;
			}
		}
		return null;
	}

	public UIStateDelegate.UIState getLastUpdateState() {
		return lastUpdateState;
	}

	@Override
	public boolean onBackPressed() {
		FragmentManager fragmentManager = getChildFragmentManager();
		// Pops only while more than one entry remains, so the root child stays and a further back
		// goes to the superclass.
		if (fragmentManager.getBackStackEntryCount() > 1) {
			try {
				fragmentManager.popBackStack();
			} catch (Throwable ignored) {
			}
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();


		List<Fragment> fragments = getChildFragmentManager().getFragments();
		// Gives each child this fragment as parent again before the reload.
		for (Fragment fragment : fragments) {
			if (fragment != null) {
				((ChildLoading)fragment).setParent(this);
			}
		}

		load(CacheStrategy.ASYNC_IF_NEEDED);
	}

	@Override
	public void onPause() {
		super.onPause();

		stopTimer();
	}

	private void stopTimer() {
		timer.cancel();
		timer.purge();
	}

	private void startTimer() {
		timer.cancel();
		// An answer that comes after onPause starts no refresh; onResume loads again.
		if (!isResumed()) {
			return;
		}
		timer = new Timer();
		// Runs once after 60000 ms, one minute; the next run is scheduled when that load answers.
		timer.schedule(new TimerTask() {
			public void run() {
				load(CacheStrategy.ASYNC_IF_NEEDED);
			}
		}, 60000L);
	}

	/**
	 * Child contract: setParent links back to this fragment, loadingStateChange follows
	 * lastUpdateState, and domainUpdate follows new data.
	 */
	interface ChildLoading {
		void setParent(PRLFragment parent);
		void loadingStateChange();
		void domainUpdate();
	}
}
