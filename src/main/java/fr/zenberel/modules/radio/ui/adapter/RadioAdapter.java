/*
 * Binds radio items into list rows. The base adapter inflates the layout returned by
 * getItemLayoutId, creates one ViewHolder per row view and calls onBindViewHolder for each item.
 * Each holder sends clicks on its row back to the adapter's fireOnClick with the row's current
 * position.
 */
package fr.zenberel.modules.radio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListHeaderFooterRecyclerAdapter;
import fr.zenberel.modules.radio.R;
import fr.zenberel.modules.radio.core.model.RadioItem;

public class RadioAdapter extends ArrayListHeaderFooterRecyclerAdapter<RadioItem, RadioAdapter.ViewHolder> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.radio_list_row;
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, RadioItem item, int position) {
        // A loading item shows the progress view; in every other state it is GONE, so it takes no
        // space in the row.
        holder.progressBar.setVisibility(item.isLoading() ? View.VISIBLE : View.GONE);
        holder.title.setText(item.getTitle());
        // Playing and loading items both get the stop icon, and only an idle item gets the play
        // icon.
        holder.icon.setImageResource( (item.isPlaying() || item.isLoading()) ? R.drawable.ic_stop : R.drawable.ic_play);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        final View progressBar;
        final TextView title;
        final ImageView icon;

        ViewHolder(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.progressBar);
            this.title = view.findViewById(R.id.title);
            this.icon = view.findViewById(R.id.icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, not when the row was bound, so it
            // follows items that have moved since binding.
            RadioAdapter.this.fireOnClick(this.getAdapterPosition());
        }
    }
}
