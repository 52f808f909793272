package fr.zenberel.modules.common.ui;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

/**
 * The SearchView of a menu's search item (see R.menu.search_menu).
 */
public class SearchViewDelegate {

    /**
     * Kept so doCollapse can close this item later; it stays null until addSearchViewToMenuItem is
     * called, and doCollapse then returns false.
     */
    private MenuItem searchItem;

    /**
     * The item's SearchView, or null when the item has none.
     */
    public SearchView addSearchViewToMenuItem(MenuItem item, Menu menu) {
        searchItem = item;
        return (SearchView) item.getActionView();
    }

    /**
     * Collapses an open search; false when none was open.
     */
    public boolean doCollapse() {
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
            return true;
        }
        return false;
    }
}
