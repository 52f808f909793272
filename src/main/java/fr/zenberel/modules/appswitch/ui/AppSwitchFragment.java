/*
 * Shows a searchable list of app versions for switching apps, with favourites kept in a horizontal
 * menu. afterViews wires the menu, adapter, search watcher and mode texts, then load asks
 * AppSwitchManager for the list. onDataRetrieved stores it. refreshDisplay is the one place that
 * filters, sorts by distance then name, caps the list and sets the visibility of the location
 * prompts and the menu. Favourite ids are stored through ConfigLoaderManager; each change is
 * written back, then push registration is resent and the display refreshed.
 */
package fr.zenberel.modules.appswitch.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;
import fr.zenberel.modules.common.analytics.AnalyticsHelper;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.notifications.core.push.PushManager_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment
public class AppSwitchFragment extends BaseRecyclerViewFragment implements ApiCache.Callback<List<AppVersion>>, ArrayListRecyclerAdapter.OnClickListener<AppVersion> {

	/**
	 * When more than this many apps are loaded, hasMoreApp is forced true, which hides the
	 * permissions view.
	 */
	private final static int MAX_APP_FORCE_DISPLAY = 40;
	/**
	 * Cap on displayed rows: 55 matches become the first 40 after sorting.
	 */
	private final static int LIMIT_APP_NUMBER = 40;

	@ViewById
	TextView title;

	@ViewById
	TextView searchLabel;

	@ViewById
	EditText search;

	@ViewById
	TextView geolocationMessage;

	@ViewById
	ViewGroup horizontalMenuContainer;

	@ViewById
	View permissions;

	@ViewById
	View activateLocation;

	@ViewById
	View data;

	/**
	 * Defaults to CITY when no argument is given; it picks the texts in setupMode and is passed to
	 * the adapter and the menu.
	 */
	@FragmentArg
	Mode mode = Mode.CITY;

	@Bean
	LocationManager locationManager;

	private final AppSwitchManager manager = new AppSwitchManager();
	private AppVersionAdapter adapter;
	private AppSwitchMenu menuDelegate;

	/**
	 * Null until the first data arrives; refreshDisplay skips all list work while it is null.
	 */
	private List<AppVersion> apps;
	/**
	 * Starts empty, so the favourites menu stays hidden before data loads.
	 */
	private List<AppVersion> selectedApps = new ArrayList<>();

	private final AppSwitchMenu.RemoveItemCallback itemRemoveCallback = this::removeFromFavorite;

	/**
	 * Menu clicks reuse onItemClick with position -1 because the item does not come from a
	 * recycler row.
	 */
	private final AppSwitchMenu.ClickItemCallback clickItemCallback = item -> onItemClick(-1, item);

	/**
	 * The adapter's favourite toggles forward to the fragment's private methods, which persist the
	 * ids and refresh.
	 */
	private final AppVersionAdapter.FavoriteCallback favoriteCallback = new AppVersionAdapter.FavoriteCallback() {
		@Override
		public void addToFavorite(int id) {
			AppSwitchFragment.this.addToFavorite(id);
		}

		@Override
		public void removeFromFavorite(int id) {
			AppSwitchFragment.this.removeFromFavorite(id);
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflateViewWithTheme(inflater, container, R.layout.lp_appswitch);
	}

	@Override
	protected void setupTopBarConfig(Context context) {
		super.setupTopBarConfig(context);

		int[] androidAttr = new int[] { R.attr.zenberel_color_primary };
		// Reads the primary colour from the fragment's theme; getColor falls back to 0 if the
		// attribute is unset, and the array is recycled once read.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(themeReference, androidAttr);
		int color = typedArray.getColor(0, 0);
		typedArray.recycle();

		topBarConfig.setStatusBarBackgroundColor(color);
		topBarConfig.setHasDarkStatusBarTexts(false);
		topBarConfig.setVisible(false);
	}

	@AfterViews
	@Override
	protected void afterViews() {

		// The menu is created before the source check, but when the source is missing, setup stops
		// there: the menu is not attached, no adapter exists and nothing is loaded.
		menuDelegate = new AppSwitchMenu(horizontalMenuContainer);

		if (Config.getInstance().getSource(sourceId) == null) {
			return;
		}

		menuDelegate.setRemoveItemCallback(itemRemoveCallback);
		menuDelegate.setClickItemCallback(clickItemCallback);
		menuDelegate.setMode(mode);
		horizontalMenuContainer.addView(menuDelegate.itemView);

		adapter = new AppVersionAdapter(requireContext());

		UiUtils.addGrayDivider(recyclerView);

		manager.setSourceId(sourceId);
		recyclerView.setAdapter(adapter);
		adapter.setOnClickListener(this);
		adapter.setMode(mode);
		adapter.setFavoriteCallback(favoriteCallback);

		// Location goes to the adapter only if permission is already granted; otherwise it is set
		// later in onRequestLocationPermissionResult.
		if (checkLocationPermission()) {
			adapter.setUserLocation(locationManager.getLastKnownLocation());
		}

		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change refilters and re-sorts the full list.
				refreshDisplay();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		setupMode();

		load(CacheStrategy.ASYNC_IF_NEEDED);
	}

	private void setupMode() {
		title.setText(mode == Mode.CITY ? R.string.lp_appswitch_city_title : R.string.lp_appswitch_mountain_title);
		searchLabel.setText(mode == Mode.CITY ? R.string.lp_appswitch_city_search_label : R.string.lp_appswitch_mountain_search_label);
		search.setHint(mode == Mode.CITY ? R.string.lp_appswitch_city_search_hint : R.string.lp_appswitch_mountain_search_hint);
		geolocationMessage.setHint(mode == Mode.CITY ? R.string.lp_appswitch_city_geolocation_message : R.string.lp_appswitch_mountain_geolocation_message);
	}

	@Override
	protected void load(@CacheStrategy int cacheStrategy) {
		// The loading state is shown only while the list is empty, so a reload keeps existing rows
		// on screen.
		if (adapter.getItemCount() == 0) {
			stateDelegate.setState(UIStateDelegate.UIState.LOADING);
		}
		manager.getConfiguration(cacheStrategy, this);
	}

	@Override
	public void onDataRetrieved(List<AppVersion> data, DateTime dateTime, boolean fromCache, Exception e) {
		this.apps = data;
		// The new list is handed to the manager before refreshDisplay reads favourites back
		// through the same manager.
		manager.updateFavoriteAppIds(apps);
		for (AppVersion app : apps) {
			app.generateStandardName();
		}

		refreshDisplay();
		// The DATA state is set even when the list is empty.
		stateDelegate.setState(UIStateDelegate.UIState.DATA);

	}

	@Override
	public void onDataNotRetrieved(Exception e) {
		stateDelegate.error(e);
	}

	@Override
	protected void onRequestLocationPermissionResult(boolean granted) {
		// On denial only a refresh happens, which keeps activateLocation visible.
		if (granted) {
			adapter.setUserLocation(locationManager.getLastKnownLocation());
		}
		refreshDisplay();
	}

	@Click(R.id.lp_appswitch_activate_location)
	void activateLocation() {
		requestLocationPermission();
	}

	private void refreshDisplay() {

		List<AppVersion> result = new ArrayList<>();
		boolean hasMoreApp = false;

		if (apps != null) {
			// Favourites are recomputed from the current list on every refresh.
			selectedApps = manager.getFavoriteApps(apps);
			adapter.setFavoriteApps(selectedApps);

			// With search text, every matching app is shown, including search-only ones, and
			// hasMoreApp hides the permissions view; with no text, nulls and search-only apps are
			// dropped.
			if (StringUtils.hasLength(search.getText().toString())) {
				result = new ArrayList<>(Collections2.filter(apps, AppVersion.getSearchPredicate(StringUtils.standardize(search.getText().toString()))));
				hasMoreApp = true;
			} else {

				Predicate<AppVersion> notOnlyVisibleInSearchApps = app -> app != null && !app.isOnlyVisibleInSearch();
				result = new ArrayList<>(Collections2.filter(apps, notOnlyVisibleInSearchApps));
			}

			Collections.sort(result, CollectionUtils.getDistanceComparator(locationManager.getLastKnownLocation())
					.compound(CollectionUtils.getOrderingByAlpha()));

			// subList keeps the sorted order, so the nearest 40 are shown.
			result = result.subList(0, Math.min(result.size(), LIMIT_APP_NUMBER));

			adapter.replaceAll(result);
			// For example, 45 loaded apps with an empty search set hasMoreApp true; 30 apps leave
			// it false.
			hasMoreApp = apps != null && apps.size() > MAX_APP_FORCE_DISPLAY ? true : hasMoreApp;
		}

		// The permissions view appears only with no search text, at most 40 apps and no location
		// permission; activateLocation appears whenever the permission is missing.
		permissions.setVisibility(!hasMoreApp && !checkLocationPermission() ? View.VISIBLE : View.GONE);
		activateLocation.setVisibility(checkLocationPermission() ? View.GONE : View.VISIBLE);

		horizontalMenuContainer.setVisibility(!CollectionUtils.hasItems(selectedApps) ? View.GONE : View.VISIBLE);
		menuDelegate.setSelectedApps(selectedApps);
	}

	@Override
	public void onItemClick(int position, AppVersion item) {
		// Opening an app also adds it to the favourites if absent, so it shows in the menu after
		// the refresh.
		List<Integer> favoriteAppIds = ConfigLoaderManager.getFavoriteAppIds();
		if (!favoriteAppIds.contains(item.getId())) {
			favoriteAppIds.add(item.getId());
			ConfigLoaderManager.setFavoriteAppIds(favoriteAppIds);
		}

		openFragment(AppSwitchLoadingFragment_.builder().themeId(themeId).app(new App(item.getId())).build());
		if(item.getName() != null) {
			AnalyticsHelper.getInstance().appLoading(item.getName(), null);
		}
		// Registration is resent on every open, even when the favourites did not change.
		PushManager_.getInstance_(getContext()).forceSendRegistration();

		refreshDisplay();
	}

	private void addToFavorite(int appId) {

		List<Integer> favoriteAppIds = ConfigLoaderManager.getFavoriteAppIds();
		if (!favoriteAppIds.contains(appId)) {
			favoriteAppIds.add(appId);
			ConfigLoaderManager.setFavoriteAppIds(favoriteAppIds);
		}
		PushManager_.getInstance_(getContext()).forceSendRegistration();

		refreshDisplay();

	}

	private void removeFromFavorite(int appId) {

		List<Integer> favoriteAppIds = ConfigLoaderManager.getFavoriteAppIds();
		// Boxing selects remove(Object), so the id is removed by value, not by index: removing 3
		// from [5, 3] gives [5]; only the first occurrence goes.
		favoriteAppIds.remove(Integer.valueOf(appId));
		ConfigLoaderManager.setFavoriteAppIds(favoriteAppIds);
		PushManager_.getInstance_(getContext()).forceSendRegistration();
		refreshDisplay();

	}

	@Override
	public boolean onBackPressed() {
		// Back with search text clears it, which refreshes through the watcher, and consumes the
		// event.
		if (StringUtils.hasLength(search.getText().toString())) {
			search.setText("");
			return true;
		} else {
			return super.onBackPressed();
		}
	}


}
