/*
 * Holds the title and value text views of one list row, and lets the adapter set both texts, hide
 * the value or make the whole row clickable.
 */
package fr.zenberel.skiplus.modules.activity.ui.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.skiplus.modules.activity.R;

/**
 * A row with a title and a value (fragment_activity_cell).
 */
public class CellViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;
    private final TextView value;

    public CellViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        value = itemView.findViewById(R.id.value);
    }

    public void setTitleAndValue(String title, String value) {
        this.title.setText(title);
        this.value.setText(value);
    }

    public void hideValue(boolean hide) {
        // GONE also removes the value's space from the layout, unlike INVISIBLE.
        value.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is set on the whole row, not on one text view.
        itemView.setOnClickListener(listener);
    }
}
