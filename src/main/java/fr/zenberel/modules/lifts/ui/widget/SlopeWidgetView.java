/*
 * Renders one slope level row for the lifts widget: an icon and colour chip taken from the level,
 * plus the open and total counts. LiftsWidgetView creates one per OpenSlopeStats and calls setView
 * once on it.
 */
package fr.zenberel.modules.lifts.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.model.OpenSlopeStats;

public class SlopeWidgetView
        extends StaticWidgetView
{

    public TextView  total;

    public TextView  open;

    public ImageView icon;

    public TextView color_2;

    public TextView  separator;


    public SlopeWidgetView(ViewGroup parent)
    {
        super(parent, "PRL_SLOPE");
    }


    public void setView(final OpenSlopeStats object)
    {
        if (icon != null) {
            // A null level gives resource id 0, which leaves the icon with no image.
            icon.setImageResource(object.getLevel() == null ? 0 : object.getLevel().getBorderRes());
        }
        // Unlike fill in LiftsWidgetView, a negative open count uses GONE here, so the row
        // collapses around the total instead of keeping the gap.
        if (object.getOpen() < 0) {
            if (open != null)
                open.setVisibility(View.GONE);
            if (separator != null)
                separator.setVisibility(View.GONE);
        }
        else {
            if (open != null) {
                open.setText(String.valueOf(object.getOpen()));
                open.setVisibility(View.VISIBLE);
            }
            if (separator != null)
                separator.setVisibility(View.VISIBLE);
        }
        if (total != null) {
            total.setText(String.valueOf(object.getTotal()));
        }
        if (color_2 != null) {
            // A null level falls back to the empty-slope colour.
            color_2.setBackgroundResource(object.getLevel() == null ? R.color.lp_runway_slope_empty : object.getLevel().getColorRes());
        }
    }

}
