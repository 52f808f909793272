package fr.zenberel.modules.help.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListHeaderFooterRecyclerAdapter;
import fr.zenberel.modules.help.R;
import fr.zenberel.modules.help.core.model.Phone;

import java.util.Locale;

/**
 * The help numbers between the position header and the description footer; a tap on a row is told
 * to the click listener.
 */
public class HelpAdapter extends ArrayListHeaderFooterRecyclerAdapter<Phone, HelpAdapter.ViewHolder> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.lp_help_row;
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Distance in metres is shown in kilometres with one decimal, using the default locale's
     * separator: 1234 m gives "1.2 km", or "1,2 km" in French. A null text clears a distance left
     * over from a recycled row.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, Phone item, int position) {
        holder.name.setText(item.getName());
        holder.phone.setText(item.getPhone());
        // No distance is known before a location, nor for a number without a position
        holder.distance.setText(item.getDistance() > 0
                ? String.format(Locale.getDefault(), "%.1f km", item.getDistance() / 1000) : null);
    }

    /**
     * Not static, so onClick can reach the adapter's fireOnClick.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final TextView phone;
        final TextView distance;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            phone = view.findViewById(R.id.phone);
            distance = view.findViewById(R.id.distance);
            // The whole row is the click target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // RecyclerView.NO_POSITION (-1) is passed on unchanged if the row is being removed or
            // rebound.
            fireOnClick(getAdapterPosition());
        }
    }
}
