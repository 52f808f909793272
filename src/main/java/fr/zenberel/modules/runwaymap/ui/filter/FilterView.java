/*
 * Builds the filter groups from the ways first given, shows them through a FilterAdapter, and
 * turns the current switch states into the list of ways to display. setupFilter creates the
 * filters once and afterwards only swaps the list being filtered. getFilteredWay applies the group
 * predicates, plus the optional groomed and not-closed filters, every time it is called. Each
 * switch change and each setupFilter call hands a freshly computed list to the FilterListener.
 */
package fr.zenberel.modules.runwaymap.ui.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.LiftType;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.components.runwaymap.model.SlopeLevel;
import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.components.runwaymap.model.WayMaintenance;
import fr.zenberel.components.runwaymap.model.WayState;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.runwaymap.R;

import java.util.ArrayList;
import java.util.List;

public class FilterView {
    /** Gestion des filtres */
    private GroupFilter slopeGroupFilter;
    private GroupFilter liftGroupFilter;
    private WayFilter groomedFilter;
    private WayFilter notClosedFilter;
    private List<Way> waysToFilter;
    private RecyclerView filterList;
    private View pointingArrow;
    private FilterAdapter adapter = new FilterAdapter();
    private FilterListener listener;


    public FilterView(RecyclerView recyclerView, View pointingArrow,FilterListener listener){
        this.filterList =recyclerView;
        this.pointingArrow = pointingArrow;
        this.listener = listener;

        // The adapter's listener takes no arguments, so this wrapper recomputes the filtered list
        // on each change; with a null listener nothing is reported.
        adapter.setListener(()->{
            if(listener!=null) {
                listener.onFilterChange(getFilteredWay());
            }
        });
        filterList.setAdapter(adapter);
    }

    /**
     * The pointing arrow is optional and follows the list's visibility.
     */
    public void setVisibility(boolean isVisible){
        if(isVisible) {
            filterList.setVisibility(View.VISIBLE);
            if(pointingArrow!=null){
                pointingArrow.setVisibility(View.VISIBLE);
            }

        } else {
            filterList.setVisibility(View.GONE);
            if(pointingArrow!=null){
                pointingArrow.setVisibility(View.GONE);
            }
        }
    }
    /**
     * ways must not be null. An empty first list leaves waysToFilter null, so the reported list
     * stays empty until a non-empty list arrives.
     */
    public void setupFilter(List<Way> ways) {
        final Context context = filterList.getContext();
        // The filters are built only once. Later calls, or the first call with an empty list, just
        // recompute the result from the list given, so any new way types do not get a filter.
        if (waysToFilter == null && ways.size() > 0) {
            waysToFilter = ways;
            // Description des filtres disponibles à partir des ways à afficher
            List<GroupFilter> groupFilters = new ArrayList<>();
            // This group is not extendable, so its row shows no switch or arrow; it holds at most
            // the groomed and hide-closed filters, each added only when some way needs it and
            // unchecked at first.
            GroupFilter filter = new GroupFilter(
                    context.getString(R.string.lp_runway_map_filter_live_group_title),
                    false,
                    true);
            if (Iterables.any(
                    waysToFilter,
                    w -> w instanceof Slope
                            && ((Slope) w).getMaintenanceId() == WayMaintenance.GROOMED)) {
                groomedFilter =
                        new WayFilter(
                                ContextCompat.getDrawable(context, R.drawable.lp_runway_snow_groomer),
                                context.getString(R.string.lp_runway_map_filter_groomed),
                                false,
                                w -> w instanceof Slope && ((Slope) w).getMaintenanceId() == WayMaintenance.GROOMED);
                filter.getWayFilters().add(groomedFilter);
            } else {
                groomedFilter = null;
            }
            if (Iterables.any(waysToFilter, w -> w != null && w.getState() == WayState.CLOSED)) {
                // This predicate keeps open ways, so checking the filter hides closed ones; it is
                // offered only when at least one way is closed.
                notClosedFilter =
                        new WayFilter(
                                ContextCompat.getDrawable(context, R.drawable.lp_runway_slope_closed),
                                context.getString(R.string.lp_runway_map_filter_hide_closed),
                                false,
                                w -> w != null && w.getState() != WayState.CLOSED);
                filter.getWayFilters().add(notClosedFilter);
            } else {
                notClosedFilter = null;
            }
            groupFilters.add(filter);

            slopeGroupFilter =
                    new GroupFilter(
                            context.getString(R.string.lp_runway_map_filter_slope_group_title), true, true);
            for (SlopeLevel slopeLevel : SlopeLevel.values()) {
                // Because EMPTY never gets a filter, a slope with that level can never pass the
                // slope group, since apply needs a checked filter that matches.
                if (slopeLevel == SlopeLevel.EMPTY) continue;
                if (Iterables.any(
                        waysToFilter,
                        w -> (w instanceof Slope && ((Slope) w).getLevel() == slopeLevel))) {
                    // On rajoute le filtre si au moins un élément existe
                    Drawable icon =
                            slopeLevel.isUs()
                                    ? ContextCompat.getDrawable(context, slopeLevel.getIconRes())
                                    : new ColorDrawable(ContextCompat.getColor(context, slopeLevel.getColorRes()));
                    // Level filters start checked, so every level is shown at first; the icon is a
                    // drawable for US levels and a solid color swatch otherwise.
                    slopeGroupFilter
                            .getWayFilters()
                            .add(
                                    new WayFilter(
                                            icon,
                                            context.getString(slopeLevel.getLabelRes()),
                                            true,
                                            w -> w instanceof Slope && ((Slope) w).getLevel() == slopeLevel));
                }
            }
            groupFilters.add(slopeGroupFilter);

            liftGroupFilter =
                    new GroupFilter(
                            context.getString(R.string.lp_runway_map_filter_lift_group_title), true, true);
            // Every lift type found among the ways gets one checked filter with a black-tinted
            // icon; no type is skipped.
            for (LiftType liftType : LiftType.values()) {
                if (Iterables.any(
                        waysToFilter, w -> (w instanceof Lift && ((Lift) w).getLiftType() == liftType))) {
                    Drawable icon =
                            DrawableUtils.getTintedDrawable(
                                    ContextCompat.getDrawable(context, liftType.getIconRes()), Color.BLACK);
                    liftGroupFilter
                            .getWayFilters()
                            .add(
                                    new WayFilter(
                                            icon,
                                            context.getString(liftType.getLabelRes()),
                                            true,
                                            w -> w instanceof Lift && ((Lift) w).getLiftType() == liftType));
                }
            }
            groupFilters.add(liftGroupFilter);
            adapter.setFilterGroups(groupFilters);
            // on développe direct
            adapter.expandItemsAtStartUp();
        } else if (waysToFilter != null) {
            waysToFilter = ways;
        }
        // Runs on every call, including later list swaps and an empty first list.
        if(listener!=null){
            listener.onFilterChange(getFilteredWay());
        }
    }

    /**
     * Slopes pass when their level filter is checked and, where those filters are checked, the
     * groomed and not-closed filters also hold; lifts pass on their type filter and the not-closed
     * filter only. Ways that are neither Slope nor Lift are dropped.
     */
    public List<Way> getFilteredWay() {
        // Mise à jour de la liste d'éléments à afficher en fonction des filtres choisis
        if (waysToFilter != null) {
            Iterable<Slope> slopes = Iterables.filter(waysToFilter, Slope.class);
            Iterable<Lift> lifts = Iterables.filter(waysToFilter, Lift.class);
            // Filtre niveau de pente
            Predicate<Way> slopeFilter = slopeGroupFilter;
            if (groomedFilter != null && groomedFilter.isChecked()) {
                slopeFilter = Predicates.and(slopeFilter, groomedFilter.getPredicate());
            }
            if (notClosedFilter != null && notClosedFilter.isChecked()) {
                slopeFilter = Predicates.and(slopeFilter, notClosedFilter.getPredicate());
            }

            // Guava filter views are lazy, so the predicates, and with them the checked flags, are
            // read only when newArrayList copies them below.
            Iterable<Slope> filteredSlopes = Iterables.filter(slopes, slopeFilter);
            // The single-argument concat only widens Iterable<Slope> to Iterable<Way>.
            Iterable<Way> filteredWays = Iterables.concat(filteredSlopes);
            // Filtre type de remontée
            Predicate<Way> liftFilter = liftGroupFilter;
            if (notClosedFilter != null && notClosedFilter.isChecked()) {
                liftFilter = Predicates.and(liftFilter, notClosedFilter.getPredicate());
            }
            Iterable<Lift> filteredLifts = Iterables.filter(lifts, liftFilter);

            // Lifts come first, then slopes. Example: an open groomed slope A, a closed ungroomed
            // slope B and a closed lift C give [C, A, B] with the defaults; checking hide-closed
            // gives [A].
            filteredWays = Iterables.concat(Iterables.concat(filteredLifts), filteredWays);
            return Lists.newArrayList(filteredWays);
        }
        // Before the filters are built the result is empty, not the raw list.
        return new ArrayList<>();
    }

    public interface FilterListener {
        void onFilterChange(List<Way> filteredWays);
    }
}
