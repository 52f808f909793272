/*
 * Binds search results of two kinds. A WayRepresentation shows its way icon, name and sector. Any
 * other result is cast to BaseItem and shown on its category's colour with the category's carousel
 * image and name. A tap passes the holder's current position to the base adapter's click handling.
 * The text given to setBoldText is bolded at its first case-insensitive match in each name.
 */
package fr.zenberel.modules.runwaymap.ui.adapter;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.model.WayRepresentation;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.runwaymap.R;
import fr.zenberel.modules.runwaymap.ui.RunwayMapFragment.ItemSearch;

import java.util.Locale;

/**
 * Search results: ways with their icon and sector, items with their category's image and name;
 * the searched text is shown in bold.
 */
public class SearchAdapter extends ArrayListRecyclerAdapter<ItemSearch, SearchAdapter.Holder> {

    private String boldText;

    public SearchAdapter(MapData mapData) {
    }

    public void setBoldText(String boldText) {
        this.boldText = boldText;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_runway_map_search_item, parent, false));
        // The position is read at tap time, so it follows items that have moved. It is -1 if the
        // holder is no longer bound.
        holder.itemView.setOnClickListener(v -> fireOnClick(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemSearch item = items.get(position);
        if (item.obj instanceof WayRepresentation) {
            WayRepresentation way = (WayRepresentation) item.obj;
            WayRepresentation.setWayImageView(way, holder.icon, false);
            holder.name.setText(bold(way.getName()));
            holder.detail.setText(way.getSector());
        } else {
            // The holder may be recycled from a way row, so the image and tint it left are cleared
            // before the category image loads.
            holder.icon.setImageDrawable(null);
            holder.icon.setColorFilter(null);
            holder.icon.setBackgroundColor(item.category.getBgColor());
            Picasso.get().load(item.category.getCarouselUrl()).into(holder.icon);
            holder.name.setText(bold(((BaseItem) item.obj).getName()));
            holder.detail.setText(item.category.getName());
        }
    }

    private CharSequence bold(String text) {
        // With no name or no search text, the text is returned unstyled.
        if (text == null || boldText == null) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // Both sides are lowercased with Locale.ROOT. For the name Col du Loup and the search text
        // loup, start is 7 and characters 7 to 10 are bolded.
        int start = text.toLowerCase(Locale.ROOT).indexOf(boldText.toLowerCase(Locale.ROOT));
        // Only the first match is bolded, and with no match the span stays plain.
        if (start >= 0) {
            span.setSpan(new StyleSpan(Typeface.BOLD), start, start + boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView detail;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            detail = itemView.findViewById(R.id.description);
        }
    }
}
