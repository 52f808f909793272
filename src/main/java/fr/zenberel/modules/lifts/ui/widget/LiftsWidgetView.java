/*
 * Shows a ski domain's open and total counts for lifts, links and slopes, plus a grid of per-level
 * slope rows and a message. initContent points the LiftsManager at the widget's source and asks
 * for the domain with ASYNC_IF_NEEDED, passing this view as the ApiCache callback. Either callback
 * clears the loading state, and a successful one hands the Domain to setView on the UI thread.
 * setView sends each stats entry by WayType to fill, and for slopes rebuilds the column grid of
 * SlopeWidgetView rows.
 */
package fr.zenberel.modules.lifts.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zenberel.components.runwaymap.model.WayType;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.widget.StaticWidgetView;
import fr.zenberel.modules.lifts.core.LiftsManager;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.model.OpenSlopeStats;
import fr.zenberel.modules.lifts.core.model.OpenWayStats;

import java.util.List;

import org.joda.time.DateTime;

public class LiftsWidgetView
        extends StaticWidgetView
        implements ApiCache.Callback<Domain>
{

    private final LiftsManager manager                   = new LiftsManager();
    /**
     * Rows per slope column, also used as each column's weight sum, so a row always takes a
     * quarter of the height even in a partly filled last column.
     */
    private static final int   SLOPE_LEVELS_PER_COLUMN   = 4;

    public TextView      liftOpen;

    public TextView      liftTotal;

    public TextView      linkOpen;

    public TextView      linkTotal;

    public TextView      slopeOpen;

    public TextView      slopeTotal;

    public TextView      message;

    /**
     * Holds the slope columns; it is created in the constructor only when slopesGroup is present,
     * and setView skips the grid when it is null.
     */
    public LinearLayout  columns;

    public FrameLayout   slopesGroup;

    public TextView      liftSeparator;
    public TextView      slopeSeparator;
    public TextView      linkSeparator;


    public LiftsWidgetView(ViewGroup parent)
    {
        super(parent, "PRL");
        // slopesGroup is read right after the super constructor returns, so it must already be set
        // by then; if it is not, no grid is ever built.
        if (slopesGroup != null) {
            columns = new LinearLayout(parent.getContext());
            slopesGroup.addView(columns, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }


    @Override
    protected void initContent()
    {
        super.initContent();
        if (widgetHolder != null) {
            // The source id goes to the manager before retrieveDomain so the request is for this
            // widget's source; without a holder the manager keeps whatever id it already had.
            manager.setSourceId(widgetHolder.getSource().getId());
        }
        // Turned off again in onDataRetrieved or onDataNotRetrieved, whichever ApiCache calls.
        setLoadingState(true);
        manager.retrieveDomain(CacheStrategy.ASYNC_IF_NEEDED, this);
    }


    public void setView(final Domain domain)
    {
        List<OpenWayStats> stats = domain.getStats();
        if (stats != null) {
            for (OpenWayStats object : stats) {
                if (object.getType() == WayType.SLOPE) {
                    fill(object, slopeOpen, slopeTotal, slopeSeparator);
                    if (columns != null) {
                        // Old columns are dropped first so that a repeated refresh does not stack
                        // a second grid under the first.
                        columns.removeAllViews();
                        LinearLayout currentColumn = null;
                        int i = 0;
                        if (domain.getSlopeLevelStats() != null) {
                            for (OpenSlopeStats item : domain.getSlopeLevelStats()) {
                                // Every fourth level starts a new column: with 6 levels, i=0 opens
                                // column one for levels 0 to 3 and i=4 opens column two for levels
                                // 4 and 5.
                                if (i % SLOPE_LEVELS_PER_COLUMN == 0) {
                                    currentColumn = createSlopeColumn(columns.getContext());
                                    columns.addView(currentColumn);
                                }
                                currentColumn.addView(createSlopeItem(currentColumn, item));
                                i++;
                            }
                        }
                    }
                }
                else if (object.getType() == WayType.LIFT) {
                    fill(object, liftOpen, liftTotal, liftSeparator);
                }
                else if (object.getType() == WayType.LINK) {
                    fill(object, linkOpen, linkTotal, linkSeparator);
                }
            }
        }
        if (message != null) {
            message.setText(domain.getMessage());
        }
    }


    /**
     * Writes one way type's counts. A negative open count hides the open number and separator with
     * INVISIBLE, so the total keeps its place; the total is set in every case.
     */
    private void fill(OpenWayStats object, TextView open, TextView total, TextView separator)
    {
        if (object.getOpen() < 0) {
            if (open != null)
                open.setVisibility(View.INVISIBLE);
            if (separator != null)
                separator.setVisibility(View.INVISIBLE);
        }
        else {
            if (open != null) {
                open.setVisibility(View.VISIBLE);
                open.setText(String.valueOf(object.getOpen()));
            }
            if (separator != null)
                separator.setVisibility(View.VISIBLE);
        }
        if (total != null) {
            total.setText(String.valueOf(object.getTotal()));
        }
    }


    private LinearLayout createSlopeColumn(Context context)
    {
        LinearLayout column = new LinearLayout(context);
        column.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        column.setOrientation(LinearLayout.VERTICAL);
        column.setWeightSum(SLOPE_LEVELS_PER_COLUMN);
        return column;
    }


    private View createSlopeItem(ViewGroup parent, OpenSlopeStats slope)
    {
        SlopeWidgetView view = new SlopeWidgetView(parent);
        view.setView(slope);
        view.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return view.itemView;
    }


    @Override
    public void onDataRetrieved(final Domain domain, DateTime lastUpdate, boolean stale, Exception reason)
    {
        setLoadingState(false);
        // The loading state is cleared on the calling thread, but the views are filled on the UI
        // thread; stale and reason are not looked at.
        runOnUiThread(() -> LiftsWidgetView.this.setView(domain));
    }


    @Override
    public void onDataNotRetrieved(Exception reason)
    {
        setLoadingState(false);
    }

}
