/*
 * Feeds the home widget a single page. The current user's whole statistics list is wrapped as the
 * adapter's only item, and onBindViewHolder passes it to a NumbersViewHolder without animation and
 * with the season title. The list is read from TrackingDBHelper in the constructor and again each
 * time the activity's fragment back stack changes.
 */
package fr.zenberel.skiplus.modules.activity.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import fr.zenberel.modules.common.widget.BaseWidgetRecyclerAdapter;
import fr.zenberel.modules.common.widget.BaseWidgetView;
import fr.zenberel.modules.common.widget.FlippingWidgetView;
import fr.zenberel.modules.common.widget.WidgetHolder;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.activity.ui.viewHolder.NumbersViewHolder;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.util.Collections;
import java.util.List;

/**
 * The SkiPlus banner of the home dashboard: the season's numbers of the current user, as synced.
 */
public class SkiPlusWidgetAdapter extends BaseWidgetRecyclerAdapter<List<Statistic>, SkiPlusWidgetAdapter.NumbersWidgetView> {

    /**
     * The context must be a FragmentActivity, because its support fragment manager receives the
     * listener; any other context makes the cast throw ClassCastException.
     */
    public SkiPlusWidgetAdapter(Context context, FlippingWidgetView flippingWidgetView, WidgetHolder widgetHolder) {
        super(flippingWidgetView, widgetHolder);
        showStatistics(context);
        // read again as screens open and close, so the home shows them as they are (signed in, synced)
        ((FragmentActivity) context).getSupportFragmentManager().addOnBackStackChangedListener(() -> showStatistics(context));
    }

    private void showStatistics(Context context) {
        // The adapter gets one item rather than one per day: the item type is List<Statistic>, so
        // the holder totals all days together.
        replaceAll(Collections.singletonList(
                TrackingDBHelper.getInstance(context).getStatistics(UserHelper.getCurrentUser(context))));
    }

    @Override
    public NumbersWidgetView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NumbersWidgetView(parent);
    }

    @Override
    public void onBindViewHolder(NumbersWidgetView holder, int position) {
        // false skips the count-up animation, so a rebind after a back stack change shows the
        // final numbers at once.
        holder.numbers.setStatistics(getItem(position), false);
    }

    static class NumbersWidgetView extends BaseWidgetView<List<Statistic>> {
        final NumbersViewHolder numbers;

        NumbersWidgetView(ViewGroup parent) {
            // attachToRoot is false because the recycler view adds the row itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_activity_numbers, parent, false), null);
            // showDate false puts the season title in place of a date.
            numbers = new NumbersViewHolder(itemView, false);
        }
    }
}
