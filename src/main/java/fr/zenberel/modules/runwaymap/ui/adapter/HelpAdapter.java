/*
 * Builds the legend once, in the constructor. It adds one row for each way state except NONE, with
 * that state's slope icon and label. When ways are drawn, it then adds four slope-level colour
 * rows. Binding only copies each row's icon and label resources into the views.
 */
package fr.zenberel.modules.runwaymap.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.components.runwaymap.model.SlopeLevel;
import fr.zenberel.components.runwaymap.model.WayState;
import fr.zenberel.modules.runwaymap.R;
import fr.zenberel.modules.runwaymap.core.model.HelpItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's legend: the way states, and the slope colours when the ways are drawn.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.Holder> {

    private final List<HelpItem> items = new ArrayList<>();

    public HelpAdapter(boolean drawWays) {
        for (WayState state : WayState.values()) {
            // NONE gets no row, and every other state appears in enum order.
            if (state != WayState.NONE) {
                items.add(new HelpItem(state.getIconSlopeRes(), state.getStateLabelRes()));
            }
        }
        if (drawWays) {
            // Exactly these four levels, in this fixed order, follow the state rows.
            for (SlopeLevel level : new SlopeLevel[]{SlopeLevel.GREEN, SlopeLevel.BLUE, SlopeLevel.RED, SlopeLevel.BLACK}) {
                // The level's colour resource is used as the row's icon, so setImageResource later
                // loads the colour itself as the image.
                items.add(new HelpItem(level.getColorRes(), level.getLabelRes()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_runway_map_help_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        HelpItem item = items.get(position);
        holder.icon.setImageResource(item.iconResId);
        holder.label.setText(item.labelResId);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            // The label is the view with id name, and the icon is the view with id icon.
            label = itemView.findViewById(R.id.name);
        }
    }
}
