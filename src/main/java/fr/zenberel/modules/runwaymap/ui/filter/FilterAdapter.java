/*
 * Shows the filter groups as a two-level switch list and keeps the checked flags of the backing
 * GroupFilter and WayFilter objects in step with the switches. setFilterGroups wraps each
 * GroupFilter in a header item and each of its WayFilters in a child item. A switch change runs
 * the item's setChecked, which writes the flag, calls the FilterListener, spreads the change to
 * the header or to the children, and then rebinds the whole list. setListener must be called
 * before any switch can change, because both setChecked methods call the listener without a null
 * check.
 */
package fr.zenberel.modules.runwaymap.ui.filter;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.common.collect.Iterables;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import fr.zenberel.modules.runwaymap.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends FlexibleAdapter<AbstractFlexibleItem> {
  FilterListener listener;

  public FilterAdapter() {
    super(new ArrayList<AbstractFlexibleItem>());
  }

  /**
   * Appends rather than replaces, so calling it twice adds the groups a second time. Each child
   * keeps a direct reference to its header item, which it uses to update the group switch.
   */
  public void setFilterGroups(List<GroupFilter> groupFilters) {
    for (GroupFilter groupFilter : groupFilters) {
      GroupFilterItem item = new GroupFilterItem(groupFilter);
      for (WayFilter wayFilter : groupFilter.getWayFilters()) {
        WayFilterItem wayFilterItem = new WayFilterItem(wayFilter, item);
        item.addSubItem(wayFilterItem);
      }
      this.addItem(item);
    }
  }

  class WayFilterItem extends AbstractFlexibleItem<WayFilterViewHolder>
      implements ISectionable<WayFilterViewHolder, GroupFilterItem> {
    private final WayFilter wayFilter;
    private final GroupFilterItem header;

    WayFilterItem(WayFilter wayFilter, GroupFilterItem header) {
      this.wayFilter = wayFilter;
      this.header = header;
    }

    @Override
    public GroupFilterItem getHeader() {
      return header;
    }

    @Override
    public void setHeader(GroupFilterItem header) {}

    @Override
    public int getLayoutRes() {
      return R.layout.lp_runway_filter_way_filter_item;
    }

    @Override
    public WayFilterViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
      return new WayFilterViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(
        FlexibleAdapter<IFlexible> adapter, WayFilterViewHolder holder, int position, List<Object> payloads) {
      holder.name.setText(wayFilter.getName());
      holder.icon.setImageDrawable(wayFilter.getDrawable());
      // The old listener is removed before setChecked so that restoring a recycled row's state
      // does not run setChecked(b, true), which would notify, propagate and rebind again.
      holder.switchButton.setOnCheckedChangeListener(null);
      holder.switchButton.setChecked(wayFilter.isChecked());
      holder.switchButton.setOnCheckedChangeListener((compoundButton, b) -> setChecked(b, true));
    }

    /**
     * isUserInteraction is true only for a switch change on this row; the group's downward cascade
     * passes false, so the children do not recompute the group.
     */
    public void setChecked(boolean checked, boolean isUserInteraction) {
      wayFilter.setChecked(checked);
      listener.onFilterChange();
      if (isUserInteraction) {
        // Si un Way est désactivé il faut décocher le groupe
        // Si tous les Way sont activés il faut cocher le groupe
        if (Iterables.any(
            this.header.getSubItems(),
            subItem -> {
              // A null child counts as unchecked. Example: with children A on and B off, any
              // returns true and the group goes off; once B is turned on, all children are on and
              // the group goes on.
              if (subItem == null || !((WayFilterItem) subItem).wayFilter.isChecked()) {
                return true;
              }
              return false;
            })) {
          // Passing false keeps the header from pushing its new state back down, which would undo
          // a partial selection.
          this.header.setChecked(false, false);
        } else {
          this.header.setChecked(true, false);
        }
      }
      FilterAdapter.this.notifyDataSetChanged();
    }

    /**
     * Identity equality keeps two rows built from filters with the same name distinct to the
     * adapter.
     */
    @Override
    public boolean equals(Object o) {
      return this == o;
    }
  }

  public class GroupFilterItem
      extends AbstractExpandableHeaderItem<GroupFilterViewHolder, WayFilterItem> {

    private final GroupFilter section;

    GroupFilterItem(GroupFilter section) {
      this.section = section;
      if (section.isExtendable()) {
        setExpanded(false);
      }
    }

    @Override
    public int getLayoutRes() {
      return R.layout.lp_runway_filter_group_filter_item;
    }

    @Override
    public GroupFilterViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
      return new GroupFilterViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(
        FlexibleAdapter<IFlexible> adapter, GroupFilterViewHolder holder, int position, List<Object> payloads) {
      holder.name.setText(section.getName());
      holder.switchButton.setOnCheckedChangeListener(null);
      holder.switchButton.setChecked(section.isChecked());
      holder.switchButton.setOnCheckedChangeListener(
          (compoundButton, b) -> setChecked(b, true));
      // On affiche le switch du group seulement si le group est Extendable
      if (section.isExtendable()) {
        holder.updateSectionCollapseToggle();
        holder.switchButton.setVisibility(View.VISIBLE);
        holder.collapseButton.setVisibility(View.VISIBLE);
        // Only extendable groups get a row click, a switch and an arrow; other groups show just
        // their name.
        holder.itemView.setOnClickListener(holder);
      } else {
        holder.switchButton.setVisibility(View.GONE);
        holder.collapseButton.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
      }
    }

    /**
     * GroupFilter.apply ignores the group's own flag and keeps a way only when one of its checked
     * way filters matches, so switching a group changes the result only through the cascade below.
     * Each child call also notifies and rebinds, so a user toggle on a group of three ways calls
     * the listener four times.
     */
    public void setChecked(boolean checked, boolean isUserInteraction) {
      section.setChecked(checked);
      listener.onFilterChange();
      if (isUserInteraction) {
        // Si un group est désactivé il faut désactiver tous ses way
        List<WayFilterItem> subItems = this.getSubItems();
        if (subItems != null) {
          for (WayFilterItem wayFilterItem : subItems) {
            // False stops each child from recomputing the group while the loop is still changing
            // its siblings.
            wayFilterItem.setChecked(checked, false);
          }
        }
      }
      FilterAdapter.this.notifyDataSetChanged();
    }

    @Override
    public boolean equals(Object o) {
      return this == o;
    }
  }

  private class GroupFilterViewHolder extends ExpandableViewHolder {

    final ImageView collapseButton;
    final TextView name;
    final Switch switchButton;

    GroupFilterViewHolder(View view, FlexibleAdapter adapter) {
      super(view, adapter, true);

      name = view.findViewById(R.id.name);
      collapseButton = view.findViewById(R.id.collapseButton);
      switchButton = view.findViewById(R.id.switchButton);
    }

    void updateSectionCollapseToggle() {
      if (collapseButton != null) {
        int icon;
        // Up icon when expanded, down icon when collapsed, read from the adapter at the holder's
        // current position.
        if (FilterAdapter.this.isExpanded(getFlexibleAdapterPosition())) {
          icon = R.drawable.lp_common_top;
        } else {
          icon = R.drawable.lp_common_bottom;
        }
        collapseButton.setImageDrawable(
            ContextCompat.getDrawable(collapseButton.getContext(), icon));
      }
    }

    @Override
    public void onClick(View v) {
      super.onClick(v);
      // Refreshed after the base click handling so that the arrow matches the state that handling
      // leaves.
      updateSectionCollapseToggle();
    }
  }

  private class WayFilterViewHolder extends FlexibleViewHolder implements View.OnClickListener {

    final ImageView icon;
    final TextView name;
    final Switch switchButton;

    WayFilterViewHolder(View view, FlexibleAdapter adapter) {
      super(view, adapter);
      icon = view.findViewById(R.id.icon);
      name = view.findViewById(R.id.name);
      switchButton = view.findViewById(R.id.switchButton);

      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      super.onClick(v);
      // Tapping anywhere on the row flips the switch, which fires the listener set in
      // bindViewHolder and so calls setChecked(b, true).
      switchButton.toggle();
    }
  }

  interface FilterListener {
    void onFilterChange();
  }

  public void setListener(FilterListener listener) {
    this.listener = listener;
  }
}
