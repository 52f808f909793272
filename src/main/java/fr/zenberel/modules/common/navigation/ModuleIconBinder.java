/*
 * Creates one sized ImageView per bar icon, keeping the view and its icon at the same index in two
 * parallel lists so that selection and reloading can find the views of a source by its id. Images
 * are loaded with Picasso.
 */
package fr.zenberel.modules.common.navigation;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the icon views of the bottom bar and keeps which one is selected.
 */
public class ModuleIconBinder {

    private final List<ImageView> views = new ArrayList<>();
    private final List<Config.BarIcon> icons = new ArrayList<>();

    public ImageView getView(ViewGroup parent, final Config.BarIcon barIcon,
                             final ArrayListRecyclerAdapter.OnClickListener<Config.BarIcon> listener) {
        ImageView view = new ImageView(parent.getContext());
        int size = parent.getResources().getDimensionPixelSize(R.dimen.lp_app_bottom_navbar_icon_size);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setBackgroundResource(R.drawable.lp_app_bottom_navbar_icon_background);
        // Falls back to the source's name when the icon has no title.
        view.setContentDescription(barIcon.getTitle() != null ? barIcon.getTitle().get() : barIcon.getSource().getName());
        // The index the view and icon are about to take; the click passes it, so the first icon
        // reports 0.
        final int position = views.size();
        view.setOnClickListener(v -> listener.onItemClick(position, barIcon));
        views.add(view);
        icons.add(barIcon);
        load(position);
        return view;
    }

    /**
     * Marks the icons of the source as selected, and the others as not.
     */
    public void setSelectedSource(long sourceId) {
        // Several icons may share a source, so every match is selected, not just the first.
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setSelected(icons.get(i).getSource().getId() == sourceId);
        }
    }

    /**
     * Loads the icons of the source again.
     */
    public void refresh(long sourceId) {
        for (int i = 0; i < views.size(); i++) {
            if (icons.get(i).getSource().getId() == sourceId) {
                load(i);
            }
        }
    }

    /**
     * Picasso replaces any earlier load into the same view, so refresh can call this again.
     */
    private void load(int position) {
        Picasso.get().load(icons.get(position).getIcon().getUrl()).into(views.get(position));
    }
}
