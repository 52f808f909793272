/*
 * Feeds a ListView with a mixed list of rows for choosing a location: section headers, slope and
 * lift parts from PPParser, a current-location row and a pick-on-map row. getItemViewType sorts
 * each item by its runtime class. getView uses that type to inflate the matching layout when no
 * recycled view is given, then binds the item through a view holder stored in the row's tag.
 * Headers are type 0, and isEnabled makes them the only rows that can't be selected. The item list
 * is filled through add or setItems, and neither one sends a change notification.
 */
package fr.zenberel.modules.bestway.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.components.runwaymap.model.LiftType;
import fr.zenberel.components.runwaymap.model.SlopeType;
import fr.zenberel.components.runwaymap.model.WayRepresentation;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.bestway.core.model.Header;
import fr.zenberel.modules.bestway.core.model.SelectCurrentLocationItem;
import fr.zenberel.modules.bestway.core.model.SelectLocationOnMapItem;
import fr.zenberel.modules.bestway.core.parser.PPParser;
import fr.zenberel.modules.common.utils.EnumUtils;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter implements Filterable {

    /**
     * Type codes must stay within 0 to VIEW_TYPE_COUNT - 1, because the list view sizes its
     * recycling pools from getViewTypeCount and only hands back a view of the same type as
     * convertView.
     */
    private static final int TYPE_CURRENT_LOCATION = 3;
    private static final int TYPE_HEADER           = 0;
    private static final int TYPE_LIFT_ITEM        = 2;
    private static final int TYPE_SLOPE_ITEM       = 1;
    private static final int TYPE_SELECT_ON_MAP    = 4;

    private static final int VIEW_TYPE_COUNT = 5;

    /**
     * Holds items of any class; getView casts each item according to the type that getItemViewType
     * derives from it.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    public void add(Object object) {
        this.items.add(object);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
     * list change what the adapter reports.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, which matches hasStableIds reporting false.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows (type 0) can't be selected; every other type, from slope (1) up to
        // select-on-map (4), can.
        return getItemViewType(position) > 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        if (o instanceof PPParser.Partie) {
            // A Partie gets slope or lift styling depending on isSlope, and both kinds share one
            // row layout.
            PPParser.Partie partie = (PPParser.Partie) o;
            if (partie.isSlope()) {
                return TYPE_SLOPE_ITEM;
            } else {
                return TYPE_LIFT_ITEM;
            }
        } else if (o instanceof SelectCurrentLocationItem) {
            return TYPE_CURRENT_LOCATION;
        } else if (o instanceof SelectLocationOnMapItem) {
            return TYPE_SELECT_ON_MAP;
        } else if (o instanceof Header) {
            return TYPE_HEADER;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER:
                // Only a fresh view needs inflating and a holder; a recycled convertView of this
                // type already carries a HeaderHolder in its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_bestway_item_header, parent, false);
                    HeaderHolder headerHolder = new HeaderHolder(convertView.findViewById(R.id.label));
                    convertView.setTag(headerHolder);
                }
                Header header = (Header) getItem(position);
                HeaderHolder headerHolder = (HeaderHolder) convertView.getTag();
                headerHolder.label.setText(header.name);
                break;
            case TYPE_SLOPE_ITEM:
            case TYPE_LIFT_ITEM:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_bestway_slope_item, null, false);
                    convertView.setTag(new MapPathHolder(convertView.findViewById(R.id.icon), convertView.findViewById(R.id.name)));
                }
                MapPathHolder pathHolder = (MapPathHolder) convertView.getTag();
                final PPParser.Partie part = (PPParser.Partie) getItem(position);

                if (type == TYPE_SLOPE_ITEM) {
                    // The part's type key picks the slope type, with SKI_ALPIN passed as the
                    // fallback, and the part's level then picks the icon drawn into the holder's
                    // ImageView.
                    SlopeType slopeType = EnumUtils.fromKey(SlopeType.values(), part.getType(),
                            SlopeType.SKI_ALPIN);
                    WayRepresentation.setSlopeImageView(part.getLevel(), slopeType, pathHolder.icon, true);
                } else {
                    // Lifts use the same lookup on LiftType, with TELE_SKI as the fallback.
                    LiftType liftType = EnumUtils.fromKey(LiftType.values(), part.getType(), LiftType.TELE_SKI);
                    WayRepresentation.setLiftImageView(liftType, pathHolder.icon, true);
                }
                pathHolder.name.setText(part.getName());
                break;
            case TYPE_CURRENT_LOCATION:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_bestway_item_current_location, parent, false);
                    convertView.setTag(new SelectCurrentLocationHolder(convertView.findViewById(R.id.location)));

                }
                SelectCurrentLocationHolder currentHolder = (SelectCurrentLocationHolder) convertView.getTag();
                SelectCurrentLocationItem itemToDraw = (SelectCurrentLocationItem) getItem(position);
                // When no location is known yet, the row shows the undefined-location string
                // instead of a name.
                if (itemToDraw.getLocation() != null) {
                    currentHolder.location.setText(itemToDraw.getLocation().getName());
                } else {
                    currentHolder.location.setText(R.string.bestway_location_undefined);
                }
                break;
            case TYPE_SELECT_ON_MAP:
                if (convertView == null) {
                    // The select-on-map row has no data to bind, so its layout is inflated and
                    // returned as it is, with no holder.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_bestway_item_choose_on_map, parent, false);
                }
                break;
        }
        return convertView;
    }

    /**
     * Holders cache the child views found once at inflation, so rebinding a recycled row avoids
     * repeated findViewById calls.
     */
    private static class HeaderHolder {
        public final TextView label;

        private HeaderHolder(TextView label) {
            this.label = label;
        }
    }

    private static class MapPathHolder {
        final ImageView icon;
        public final TextView name;

        private MapPathHolder(ImageView icon, TextView name) {
            this.icon = icon;
            this.name = name;
        }
    }

    private static class SelectCurrentLocationHolder {
        public final TextView location;

        private SelectCurrentLocationHolder(TextView location) {
            this.location = location;
        }
    }
}
