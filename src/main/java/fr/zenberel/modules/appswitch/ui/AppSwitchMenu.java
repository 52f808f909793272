/*
 * Inflates lp_appswitch_menu and fills its items container with one row per selected app, each row
 * showing the current mode's icon and the app name. A tap on a row goes to the click callback with
 * the AppVersion, and a tap on its remove view goes to the remove callback with the app id. The
 * menu keeps no list of apps itself.
 */
package fr.zenberel.modules.appswitch.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.modules.appswitch.R;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.core.model.Mode;

import java.util.List;

/**
 * The bar of favourite apps: a tap opens one, its cross removes it from the favourites.
 */
public class AppSwitchMenu {

    public interface RemoveItemCallback {
        void removeItem(int appId);
    }

    public interface ClickItemCallback {
        void clickItem(AppVersion app);
    }

    public final View itemView;
    private final ViewGroup items;
    /**
     * Defaults to CITY. It is read only while rows are built, so it must be set before
     * setSelectedApps to change the icons.
     */
    private Mode mode = Mode.CITY;
    private RemoveItemCallback removeItemCallback;
    private ClickItemCallback clickItemCallback;

    public AppSwitchMenu(ViewGroup parent) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_appswitch_menu, parent, false);
        items = itemView.findViewById(R.id.lp_appswitch_menu_items);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setRemoveItemCallback(RemoveItemCallback removeItemCallback) {
        this.removeItemCallback = removeItemCallback;
    }

    public void setClickItemCallback(ClickItemCallback clickItemCallback) {
        this.clickItemCallback = clickItemCallback;
    }

    public void setSelectedApps(List<AppVersion> apps) {
        // Rebuilds from scratch: old rows are removed first, so an empty list leaves the bar
        // empty.
        items.removeAllViews();
        for (final AppVersion app : apps) {
            View view = LayoutInflater.from(items.getContext()).inflate(R.layout.lp_appswitch_menu_item, items, false);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(mode.getIcon());
            ((TextView) view.findViewById(R.id.name)).setText(app.getName());
            // The callback field is read at tap time, not here. It may therefore be set after the
            // rows are built, but it must be set before the first tap.
            view.setOnClickListener(v -> clickItemCallback.clickItem(app));
            view.findViewById(R.id.lp_appswitch_remove).setOnClickListener(v -> removeItemCallback.removeItem(app.getId()));
            items.addView(view);
        }
    }
}
