/*
 * Feeds a ListView with the steps of a computed route: a trip summary row, count headers and one
 * row per checkpoint. getItemViewType sorts items by class, and anything that is neither a
 * CheckPoint nor a StepTripHeader is treated as a Header. getView first inflates the layout and
 * holder for that type when no recycled view is given, then binds the item. Every row is
 * display-only, since isEnabled always returns false. Whether slope icons use the EU or US image
 * view is decided once, when the adapter is built, from the client configuration.
 */
package fr.zenberel.modules.bestway.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.components.runwaymap.model.LiftType;
import fr.zenberel.components.runwaymap.model.SlopeLevel;
import fr.zenberel.components.runwaymap.model.SlopeType;
import fr.zenberel.components.runwaymap.model.WayRepresentation;
import fr.zenberel.components.runwaymap.model.WayType;
import fr.zenberel.modules.bestway.R;
import fr.zenberel.modules.bestway.core.model.CheckPoint;
import fr.zenberel.modules.bestway.core.model.Header;
import fr.zenberel.modules.bestway.core.model.StepTripHeader;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.EnumUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.joda.time.DateTime;

public class StepAdapter extends BaseAdapter {

    /**
     * The three type codes fill 0 to 2 exactly, matching getViewTypeCount.
     */
    private static final int TYPE_CHECK_POINT   = 0;
    private static final int TYPE_STEPS_TRIP = 1;
    private static final int TYPE_HEADER     = 2;


    /**
     * Set by StepAdapter_ from the context it was created or rebound with.
     */
    Context context;

    private ArrayList<Object> items = new ArrayList<>();

    /**
     * Fixed at construction, so a configuration change made afterwards does not affect this
     * adapter.
     */
    private final boolean isEurope;

    public StepAdapter() {
        isEurope = ClientConfig.getInstance().isAppEU();
    }

    public void add(Object object) {
        this.items.add(object);
    }

    /**
     * Appends the items in the collection's iteration order, after any existing items.
     */
    public void addAll(Collection<?> object) {
        this.items.addAll(object);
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
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);
        if (o instanceof CheckPoint) {
            return TYPE_CHECK_POINT;
        }else if (o instanceof StepTripHeader) {
            return TYPE_STEPS_TRIP;
        } else {
            // Any other class lands here and is later cast to Header in getView, so only Header
            // objects may be added besides checkpoints and trip headers.
            return TYPE_HEADER;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // view only records whether a recycled row was given; the inflated row is assigned to
        // convertView, which the binding below reads.
        View view = convertView;
        int type = getItemViewType(position);
        // Inflation and holder creation happen only for fresh rows; a recycled convertView already
        // has the holder for its type in its tag.
        if (view == null) {
            switch (type) {
                case TYPE_CHECK_POINT:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_bestway_step_item, parent, false);
                    CheckPointHolder checkPointHolder = new CheckPointHolder(convertView.findViewById(R.id.step),
                            convertView.findViewById(R.id.icon_eu),
                            convertView.findViewById(R.id.icon_us),
                            convertView.findViewById(R.id.location),
                            convertView.findViewById(R.id.time));
                    convertView.setTag(checkPointHolder);
                    break;
                case TYPE_STEPS_TRIP:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_bestway_item_step_trip, parent, false);
                    HeaderTripHolder headerTripHolder = new HeaderTripHolder(convertView.findViewById(R.id.start_location_textview),
                            convertView.findViewById(R.id.end_location_textview),
                            convertView.findViewById(R.id.start_time_textview),
                            convertView.findViewById(R.id.end_time_textview));
                    convertView.setTag(headerTripHolder);
                    break;
                default:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_bestway_item_step_header, parent, false);
                    HeaderHolder headerHolder = new HeaderHolder(convertView.findViewById(R.id.step_count_textview));
                    convertView.setTag(headerHolder);
                    break;
            }
        }
        switch (type) {
            case TYPE_CHECK_POINT:
                CheckPoint checkPoint = (CheckPoint)getItem(position);
                StepAdapter.CheckPointHolder holder = (StepAdapter.CheckPointHolder) convertView.getTag();
                holder.location.setText(checkPoint.getName());
                // The value is treated as minutes since midnight: 615 gives hour 10 and minute 15,
                // shown through formatShortTime. A value of 1440 or more yields an hour above 23,
                // which the Joda-Time DateTime constructor rejects with an exception.
                int hour = checkPoint.getHour();
                DateTime dt = new DateTime(1, 1, 1, hour / 60, hour % 60);
                holder.time.setText(DateUtils.formatShortTime(dt));

                // Start and end pins replace the step number and icons. The text and both icons
                // are reset because a recycled row may still show an intermediate checkpoint's
                // number and icon. isFirst is tested first, so a checkpoint that is both first and
                // last gets the start pin.
                if (checkPoint.isFirst()) {
                    holder.step.setBackgroundResource(R.drawable.ic_pin_start);
                    holder.step.setText("");
                    holder.iconEU.setVisibility(View.GONE);
                    holder.iconUS.setVisibility(View.GONE);
                } else if (checkPoint.isLast()) {
                    holder.step.setBackgroundResource(R.drawable.ic_pin_stop);
                    holder.step.setText("");
                    holder.iconEU.setVisibility(View.GONE);
                    holder.iconUS.setVisibility(View.GONE);
                } else {
                    holder.step.setBackgroundResource(R.drawable.circle_background_lift);
                    // Intermediate checkpoints show their number on a circle plus a slope or lift
                    // icon; both icon visibilities are set on every bind for the same recycling
                    // reason.
                    if (checkPoint.getElementType() == WayType.SLOPE) {
                        SlopeLevel level = checkPoint.getLevel();
                        // A missing level is replaced by SlopeLevel.EMPTY before it reaches
                        // WayRepresentation.
                        if (level == null) {
                            level = SlopeLevel.EMPTY;
                        }
                        // PIETON is the fallback slope type here, unlike LocationAdapter, which
                        // uses SKI_ALPIN.
                        SlopeType slopeType = EnumUtils.fromKey(SlopeType.values(), checkPoint.getType(), SlopeType.PIETON);

                        // Only the icon view that matches the EU or US setting is drawn into and
                        // shown; the other one is hidden.
                        WayRepresentation.setSlopeImageView(level, slopeType, isEurope ? holder.iconEU : holder.iconUS, true);
                        holder.iconEU.setVisibility(isEurope ? View.VISIBLE : View.GONE);
                        holder.iconUS.setVisibility(isEurope ? View.GONE : View.VISIBLE);
                    } else {
                        // Lift icons always go into the EU view whatever the setting, with
                        // TELE_SKI as the fallback type.
                        LiftType liftType = EnumUtils.fromKey(LiftType.values(), checkPoint.getType(), LiftType.TELE_SKI);
                        WayRepresentation.setLiftImageView(liftType, holder.iconEU, true);
                        holder.iconEU.setVisibility(View.VISIBLE);
                        holder.iconUS.setVisibility(View.GONE);

                    }
                    holder.step.setText(String.valueOf(checkPoint.getCheckPoint()));
                }
                break;
            case TYPE_HEADER:
                Header header = (Header) getItem(position);
                HeaderHolder headerHolder = (HeaderHolder) convertView.getTag();
                headerHolder.label.setText(header.name);
                break;
            case TYPE_STEPS_TRIP:
                // The trip header's four strings are copied straight into the row, with no
                // formatting.
                StepTripHeader stepTripHeader = (StepTripHeader) getItem(position);
                HeaderTripHolder headerTripHolder = (HeaderTripHolder) convertView.getTag();
                headerTripHolder.startPoint.setText(stepTripHeader.startPoint);
                headerTripHolder.endPoint.setText(stepTripHeader.endPoint);
                headerTripHolder.startTime.setText(stepTripHeader.startTime);
                headerTripHolder.endTime.setText(stepTripHeader.endTime);
                break;
        }
        return convertView;
    }

    private static class CheckPointHolder {
        public final TextView step;
        final ImageView iconEU;
        final ImageView iconUS;
        public final TextView location;
        public final TextView time;

        private CheckPointHolder(TextView step, ImageView iconEU, ImageView iconUS, TextView location, TextView time) {
            this.step = step;
            this.iconEU = iconEU;
            this.iconUS = iconUS;
            this.location = location;
            this.time = time;
        }
    }

    private static class HeaderHolder {
        public final TextView label;

        private HeaderHolder(TextView label) {
            this.label = label;
        }
    }

    private static class HeaderTripHolder {
        final TextView startPoint;
        final TextView endPoint;
        final TextView startTime;
        final TextView endTime;

        private HeaderTripHolder(TextView startPoint, TextView endPoint, TextView startTime, TextView endTime) {
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Empties the list without notifying observers, so a new set of steps can then be added.
     */
    public void clear() {
        items.clear();
    }
}
