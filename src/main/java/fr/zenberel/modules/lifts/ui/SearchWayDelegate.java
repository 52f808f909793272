/*
 * Adds a search item to the menu with a result list over the domain's ways. Query text filters the
 * adapter, and the search icon and close button show and hide the list. Picking a result opens a
 * WayFragment inside PRLFragment. setDomain and onCreateOptionsMenu may run in either order; both
 * set the item's visibility.
 */
package fr.zenberel.modules.lifts.ui;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.SearchViewDelegate;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.ui.adapter.SearchAdapter;

public class SearchWayDelegate implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener, ArrayListRecyclerAdapter.OnClickListener<SearchAdapter.WayItem> {

	private final PRLFragment fragment;
	private final RecyclerView recyclerView;
	private SearchAdapter adapter;
	private MenuItem searchItem;

	/**
	 * The list is looked up in the fragment's view, so this must be built once that view exists,
	 * as PRLFragment does in afterViews.
	 */
	public SearchWayDelegate(PRLFragment fragment) {
		this.fragment = fragment;
		View view = fragment.getView();
		if (view != null) {
			recyclerView = view.findViewById(R.id.searchList);
			UiUtils.addGrayDivider(recyclerView);
		} else {
			recyclerView = null;
		}
	}

	/**
	 * Each call builds a new adapter over the given domain; the menu item shows only when that
	 * domain is non-null.
	 */
	public void setDomain(Domain domain) {
		adapter = new SearchAdapter(domain);
		adapter.setOnClickListener(this);
		recyclerView.setAdapter(adapter);

		if (searchItem != null) {
			searchItem.setVisible(adapter.getDomain() != null);
		}
	}

	public Domain getDomain() {
		return adapter == null ? null : adapter.getDomain();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_menu, menu);
		searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (new SearchViewDelegate()).addSearchViewToMenuItem(searchItem, menu);
		if (searchView != null) {
			searchView.setIconifiedByDefault(true);
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
			searchView.setOnSearchClickListener(this);
		}
		// Hidden until setDomain has given the adapter a domain.
		searchItem.setVisible(adapter != null && adapter.getDomain() != null);
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// False leaves submit to the SearchView's default handling; filtering is done as the text
		// changes.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		if (adapter != null) {
			adapter.setFilter(s);
		}
		return true;
	}

	@Override
	public boolean onClose() {
		recyclerView.setVisibility(View.GONE);
		// False lets the SearchView go on with its default close behaviour after the list is
		// hidden.
		return false;
	}

	@Override
	public void onClick(View view) {
		recyclerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(int position, SearchAdapter.WayItem item) {
		// The fake id is built with the station's name, the same way Domain.getWay computes it, so
		// WayFragment can find the way again. The sector is passed on as the title.
		WayFragment wayFragment = WayFragment_.builder()
				.fakeId(item.way.getFakeId(item.station.getName())).wayType(item.way.getWayType())
				.slopeMapId(item.station.getSlopeMapId())
				.build();
		wayFragment.setParent(fragment);
		wayFragment.setOverrideTitle(item.sector);
		fragment.addFragment(wayFragment);

		UiUtils.hideKeyboard(recyclerView);
		recyclerView.setVisibility(View.GONE);
	}
}
