/*
 * Holds the carousel's categories and the ids of the selected ones, and keeps the listener's
 * markers in step with that selection. Every change of selection goes through setSelected. In
 * single mode it first deselects the others, then calls showMarkers or removeMarkers and rebinds
 * all rows. Selection is stored by id, so setSelectedCategories can restore it before any category
 * exists; setCategories then shows markers for each selected id found in the new list. Rows draw
 * their backgrounds with the same getBackgroundBorder that marker views use.
 */
package fr.zenberel.modules.runwaymap.ui.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.runwaymap.R;
import fr.zenberel.modules.runwaymap.core.model.GalleryCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The category carousel. A tap selects a category (single mode) or toggles it (multi mode) and
 * tells the listener which markers to show or remove; the selection is kept by id across reloads.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    public interface OnEvent {
        void center(int position);

        void showMarkers(GalleryCategory category);

        void removeMarkers(GalleryCategory category);
    }

    private final OnEvent listener;
    private final List<GalleryCategory> categories = new ArrayList<>();
    /**
     * Ids in selection order. It may hold ids that are absent from the current list.
     */
    private final List<Long> selectedIds = new ArrayList<>();
    private boolean singleMode;

    public CategoryAdapter(OnEvent listener) {
        this.listener = listener;
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public void setCategories(List<GalleryCategory> newCategories) {
        categories.clear();
        categories.addAll(newCategories);
        for (GalleryCategory category : categories) {
            // Sends showMarkers for each listed category whose id is selected, including ones
            // already shown before the reload. Selected ids that are not in the new list stay
            // selected and trigger nothing.
            if (selectedIds.contains(category.getId())) {
                listener.showMarkers(category);
            }
        }
        notifyDataSetChanged();
    }

    public GalleryCategory getItem(int position) {
        // Returns null for any out-of-range position, e.g. -1 from a holder that has no position.
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    public boolean isSelected(GalleryCategory category) {
        return selectedIds.contains(category.getId());
    }

    public List<Long> getSelectedCategoryIds() {
        // This is the live list, not a copy, so changes made through it reach neither the listener
        // nor the rows.
        return selectedIds;
    }

    /**
     * Ids saved with the screen; their markers show once the categories are set.
     */
    public void setSelectedCategories(long[] ids) {
        // Only the ids change here and no listener is called, so call this before setCategories
        // for the restored markers to appear.
        selectedIds.clear();
        for (long id : ids) {
            selectedIds.add(id);
        }
    }

    public void setSelected(GalleryCategory category, boolean selected) {
        // Returns early when nothing would change, so tapping an already selected category in
        // single mode sends nothing.
        if (selected == isSelected(category)) {
            return;
        }
        if (selected) {
            if (singleMode) {
                for (GalleryCategory other : categories) {
                    if (isSelected(other)) {
                        // Removes by value: with either a long or a Long id this resolves to
                        // remove(Object), never to the int index overload. The loop walks
                        // categories, not selectedIds, so removing here is allowed.
                        selectedIds.remove(other.getId());
                        listener.removeMarkers(other);
                    }
                }
            }
            selectedIds.add(category.getId());
            listener.showMarkers(category);
        } else {
            selectedIds.remove(category.getId());
            listener.removeMarkers(category);
        }
        // Rebinds every row, so both the old and the new selection redraw their borders.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_runway_map_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        GalleryCategory category = categories.get(position);
        holder.icon.setBackground(getBackgroundBorder(holder.icon.getResources(), isSelected(category), false, category.getBgColor()));
        Picasso.get().load(category.getIconUrl()).into(holder.icon);
        holder.itemView.setOnClickListener(v -> {
            // read first: the change below leaves the holder without position until the next layout
            int adapterPosition = holder.getAdapterPosition();
            // In single mode a tap always asks to select, and an already selected category stays
            // selected. In multi mode a tap toggles the category.
            setSelected(category, singleMode || !isSelected(category));
            // The listener gets the position read before the change, which is NO_POSITION (-1) if
            // the holder was already unbound.
            listener.center(adapterPosition);
        });
    }

    /**
     * A marker's or category's background in its colour: a circle, or a rounded square for lifts,
     * with a thick border when selected.
     */
    public static Drawable getBackgroundBorder(Resources resources, boolean selected, boolean square, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // Sizes are given in dp and multiplied by density. At density 2 the selected stroke is 6
        // px, the normal stroke 2 px and the square's corner radius 8 px.
        float density = resources.getDisplayMetrics().density;
        drawable.setShape(square ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        if (square) {
            drawable.setCornerRadius(4 * density);
        }
        drawable.setColor(color);
        drawable.setStroke((int) ((selected ? 3 : 1) * density),
                selected ? ResourcesCompat.getColor(resources, R.color.lp_runway_marker_selected, null) : Color.WHITE);
        return drawable;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
