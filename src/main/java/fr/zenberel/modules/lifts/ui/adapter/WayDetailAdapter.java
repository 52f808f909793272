/*
 * Shows a list of label and value pairs, one row per WayDetailItem, inflating a row layout and
 * filling its two text views on bind. A disabled item draws its value in light grey, and any other
 * item uses the theme's primary color.
 */
package fr.zenberel.modules.lifts.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.model.WayDetailItem;

public class WayDetailAdapter extends ArrayListRecyclerAdapter<WayDetailItem, WayDetailAdapter.ViewHolder> {

	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflated with attachToRoot false, since RecyclerView adds the row view to the list
		// itself.
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_lifts_way_detail_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		WayDetailItem item = getItem(position);
		holder.label.setText(item.getLabel());
		holder.value.setText(item.getValue());
		// The primary color is looked up from a theme attribute through the value view's context,
		// so it follows the theme that view is shown in.
		holder.value.setTextColor(item.isDisabled() ? Color.LTGRAY : ResourceUtil.getColor(holder.value.getContext(), R.attr.zenberel_color_primary));
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		final TextView label;
		final TextView value;

		ViewHolder(View view) {
			super(view);
			label = view.findViewById(R.id.label);
			value = view.findViewById(R.id.value);
		}

	}
}
