/*
 * Fills the numbers card from a list of day statistics. setStatistics sums distance, drop and runs
 * and keeps the highest speed and altitude in fields, then sets the title. It then calls show
 * either once with fraction 1 or on every animation frame. show multiplies each value by the
 * fraction, so the numbers climb from zero to their totals as the animator goes from 0 to 1.
 */
package fr.zenberel.skiplus.modules.activity.ui.viewHolder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.trackingcore.core.SkiPlusConfig;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;

import java.util.List;

import org.joda.time.format.DateTimeFormat;

/**
 * The numbers of one or more days (fragment_activity_numbers): distance, drop and runs add up, top
 * speed and altitude are the highest. The top speed shows only when SkiPlusConfig.displaySpeed.
 */
public class NumbersViewHolder extends RecyclerView.ViewHolder {

    private final boolean showDate;
    private final TextView date;
    private final TextView distance;
    private final TextView drop;
    private final TextView runs;
    private final TextView maxSpeed;
    private final TextView maxAltitude;

    /**
     * These values are fields, not locals, because the animation listener reads them on each
     * frame. A later setStatistics call overwrites them.
     */
    private float totalDistance;
    private double totalDrop;
    private int totalRuns;
    private float topSpeed;
    private double topAltitude;

    /**
     * showDate: titled with the first day's date, else "This season".
     */
    public NumbersViewHolder(View itemView, boolean showDate) {
        super(itemView);
        this.showDate = showDate;
        date = itemView.findViewById(R.id.date);
        distance = itemView.findViewById(R.id.distance);
        drop = itemView.findViewById(R.id.drop);
        runs = itemView.findViewById(R.id.runs);
        maxSpeed = itemView.findViewById(R.id.max_speed);
        maxAltitude = itemView.findViewById(R.id.max_altitude);
        // Read once per holder, so a later change to SkiPlusConfig.displaySpeed does not affect
        // holders already built.
        itemView.findViewById(R.id.max_speed_row).setVisibility(SkiPlusConfig.displaySpeed ? View.VISIBLE : View.GONE);
    }

    /**
     * animate: the numbers count up from zero.
     */
    public void setStatistics(List<Statistic> statistics, Boolean animate) {
        // Reset on each call so that a reused holder does not add onto its previous list.
        totalDistance = 0;
        totalDrop = 0;
        totalRuns = 0;
        // The maxima start at zero, so an empty list shows zero everywhere.
        topSpeed = 0;
        topAltitude = 0;
        for (Statistic statistic : statistics) {
            totalDistance += statistic.getDistance();
            totalDrop += statistic.getDenivele();
            totalRuns += statistic.getNbDown();
            topSpeed = Math.max(topSpeed, statistic.getMaxSpeed());
            topAltitude = Math.max(topAltitude, statistic.getMaxAltitude());
        }
        // The first element's date is the title. With an empty list, or with showDate false, the
        // season string is shown instead.
        date.setText(showDate && !statistics.isEmpty()
                ? DateTimeFormat.mediumDate().print(statistics.get(0).getDate())
                : itemView.getContext().getString(R.string.fragment_activity_season));
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(animation -> show(animation.getAnimatedFraction()));
            animator.start();
        } else {
            show(1);
        }
    }

    private void show(float fraction) {
        Context context = itemView.getContext();
        // The distance is divided by 1000 for the km string: 12500 at fraction 0.5 gives 6.25.
        distance.setText(context.getString(R.string.fragment_activity_km, totalDistance * fraction / 1000));
        // Math.round on a double gives a long: a drop of 1234.4 at fraction 0.5 shows 617.
        drop.setText(context.getString(R.string.fragment_activity_meters, Math.round(totalDrop * fraction)));
        runs.setText(String.valueOf(Math.round(totalRuns * fraction)));
        // The factor 3.6 turns metres per second into km/h: 10 m/s shows 36.
        maxSpeed.setText(context.getString(R.string.fragment_activity_kmh, Math.round(topSpeed * 3.6f * fraction)));
        maxAltitude.setText(context.getString(R.string.fragment_activity_meters, Math.round(topAltitude * fraction)));
    }
}
