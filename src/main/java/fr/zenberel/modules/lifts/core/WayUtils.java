/*
 * Builds label/value detail rows for a single lift, slope or link, and fills Android view groups
 * with open/total counters taken from a WayGroup. getWayDetails gathers rows through
 * addDetailField and converts metres to feet when the distance setting is not metric. fillState,
 * fillLevel and fillStateAndLevel each start by clearing their target group. They inflate one
 * block per qualifying stats entry and hide the group when nothing was added. fillStateAndLevel
 * reuses setWayBlock for lifts and nests fillLevel, without percentages, for slopes.
 * setWayTypeImage and setWayStateImage choose the icons for one way.
 */
package fr.zenberel.modules.lifts.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zenberel.components.runwaymap.model.Lift;
import fr.zenberel.components.runwaymap.model.Link;
import fr.zenberel.components.runwaymap.model.Slope;
import fr.zenberel.components.runwaymap.model.SlopeType;
import fr.zenberel.components.runwaymap.model.SnowQuality;
import fr.zenberel.components.runwaymap.model.Way;
import fr.zenberel.components.runwaymap.model.WayRepresentation;
import fr.zenberel.components.runwaymap.model.WayType;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DistanceUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.model.OpenSlopeStats;
import fr.zenberel.modules.lifts.core.model.OpenWayStats;
import fr.zenberel.modules.lifts.core.model.WayDetailItem;
import fr.zenberel.modules.lifts.core.model.WayGroup;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract so it is not instantiated directly; every member is static.
 */
public abstract class WayUtils {

   /**
    * Placed before the total only when an open count is known, which gives text such as "3 / 12".
    */
   private static final String SEPARATOR = " / ";

   /**
    * Rows come out in a fixed order: wait, schedule(s), altitude, elevation and length, then lift
    * figures or slope snow quality. The unit setting is read once and used for every conversion,
    * and any row whose label or value ends up empty is dropped by addDetailField.
    */
   public static List<WayDetailItem> getWayDetails(Context context, Way way) {

      final List<WayDetailItem> wayDetailItems = new ArrayList<>();
      boolean isMetric = SettingsManager_.getInstance_(context).isDistanceUnitMetric();

      // wait time
      boolean lift = way instanceof Lift;
      if (lift) {
         Lift l = (Lift) way;
         // A negative wait is skipped, while a wait of zero is still listed.
         if (l.getWait() >= 0) {
            addDetailField(wayDetailItems, context.getString(R.string.lp_lifts_detail_label_wait),
                  NumberFormat.getInstance().format(l.getWait()), false);
         }
      }

      // schedule
      if (hourValid(way.getStartHour(), way.getEndHour())) {
         // The updated schedule is shown only when it is valid and differs from the normal one.
         // Otherwise the normal schedule appears alone, not flagged as disabled.
         if (hourValid(way.getUpdatedStartHour(), way.getUpdatedEndHour())
               && (!way.getUpdatedStartHour().equals(way.getStartHour()) || !way.getUpdatedEndHour().equals(way.getEndHour()))) {
            addDetailField(wayDetailItems, context.getString(R.string.lp_lifts_detail_label_updated_schedule),
                  way.getUpdatedStartHour() + " - " + way.getUpdatedEndHour(), false);
            // When an updated schedule is listed first, the normal schedule follows it and is
            // flagged as disabled.
            addDetailField(wayDetailItems, context.getString(R.string.lp_lifts_detail_label_schedule),
                  way.getStartHour() + " - " + way.getEndHour(), true);
         } else {
            addDetailField(wayDetailItems, context.getString(R.string.lp_lifts_detail_label_schedule),
                  way.getStartHour() + " - " + way.getEndHour(), false);
         }
      }
      // altitude
      if (way.getStartAltitude() > 0 && way.getEndAltitude() > 0) {
         String altitudeText = null;
         // In imperial mode each endpoint is converted and rounded on its own before formatting,
         // so the two numbers are whole feet.
         if (!isMetric) {
            altitudeText = (way.getStartAltitude() < way.getEndAltitude()) ? NumberFormat.getInstance().format(
                  Math.round(DistanceUtils.metricToImperialDistance(way.getStartAltitude())))
                  + " - "
                  + NumberFormat.getInstance().format(Math.round(DistanceUtils.metricToImperialDistance(way.getEndAltitude())))
                  : NumberFormat.getInstance()
                        .format(Math.round(DistanceUtils.metricToImperialDistance(way.getEndAltitude())))
                        + " - "
                        + NumberFormat.getInstance().format(
                              Math.round(DistanceUtils.metricToImperialDistance(way.getStartAltitude())));
         } else {
            altitudeText = (way.getStartAltitude() < way.getEndAltitude()) ? NumberFormat.getInstance().format(
                  way.getStartAltitude())
                  + " - " + NumberFormat.getInstance().format(way.getEndAltitude()) : NumberFormat.getInstance().format(
                  way.getEndAltitude())
                  + " - " + NumberFormat.getInstance().format(way.getStartAltitude());
         }
         addDetailField(wayDetailItems, context.getString(R.string.lp_lifts_detail_label_altitude), altitudeText, false);
      }

      // elevation
      if (way.getElevation() > 0) {
         String elevationText = null;
         if (!isMetric) {
            elevationText = NumberFormat
                  .getInstance()
                  .format(Math.round(DistanceUtils.metricToImperialDistance(way.getElevation())));
         } else {
            elevationText = NumberFormat.getInstance().format(way.getElevation());
         }
         // The unit symbol is passed as a format argument into the label string, so the label
         // itself shows m or ft.
         addDetailField(wayDetailItems, context.getString(R.string.lp_lifts_detail_label_elevation, isMetric ? "m" : "ft"),
               elevationText, false);
      }

      // length
      if (way.getLength() > 0) {
         // The length is rounded to a whole number in both unit systems, so 1234.6 m shows as
         // "1,235".
         String lengthText = NumberFormat.getInstance().format(
               isMetric ? (int) Math.round(way.getLength()) : (int) Math.round((DistanceUtils.metricToImperialDistance(way
                     .getLength()))));
         addDetailField(wayDetailItems,
               context.getString(isMetric ? R.string.lp_lifts_detail_label_length_meter : R.string.lp_lifts_detail_label_length_feet),
               lengthText, false);
      }

      if (lift) {
         Lift l = (Lift) way;
         // Hourly throughput
         if (StringUtils.hasLength(NumberFormat.getInstance().format(l.getDebit())) && l.getDebit() > 0) {
            addDetailField(wayDetailItems, context.getString(R.string.lp_lifts_detail_label_debit), NumberFormat.getInstance()
                  .format(l.getDebit()), false);
         }
         // capacity
         if (l.getCapacity() > 0) {
            addDetailField(wayDetailItems, context.getString(R.string.lp_lifts_detail_label_capacity), NumberFormat.getInstance()
                  .format(l.getCapacity()), false);
         }
         // duration
         if (l.getDuration() != 0) {
            addDetailField(wayDetailItems, context.getString(R.string.lp_lifts_detail_label_duration), NumberFormat.getInstance()
                  .format(l.getDuration()), false);
         }
         // speed
         if (l.getSpeed() > 0) {
            String speedText = null;
            if (!isMetric) {
               // Imperial speed is converted to ft/s and rounded. Metric speed is formatted as is,
               // keeping the default NumberFormat fraction digits.
               speedText = NumberFormat.getInstance().format(Math.round((DistanceUtils.meterSecondsToFeetSeconds(l.getSpeed()))));
            } else {
               speedText = NumberFormat.getInstance().format(l.getSpeed());
            }
            addDetailField(wayDetailItems, context.getString(R.string.lp_lifts_detail_label_speed, isMetric ? "m/s" : "ft/s"),
                  speedText, false);
         }

      } else if (way instanceof Slope) {
         Slope slope = (Slope) way;
         SnowQuality snowQuality = slope.getSnowquality();
         // NOT_DEFINED produces no row; any other quality shows its own string resource.
         if (snowQuality != SnowQuality.NOT_DEFINED) {
            addDetailField(wayDetailItems, context.getString(R.string.lp_lifts_snow_quality), context.getString(snowQuality.text),
                  false);
         }
      }

      return wayDetailItems;
   }

   /**
    * Both values must be non-null; the null checks short-circuit before the concatenation. After
    * spaces are removed, the pair must not spell the whole-day range in 24-hour or 12-hour form.
    * For example, "12:00 AM" and "11:59 PM" become "12:00AM11:59PM" and are rejected.
    */
   private static boolean hourValid(String start, String end) {
      return start != null && end != null && !"00:0023:59".equals((start + end).replace(" ", ""))
            && !"12:00AM11:59PM".equals((start + end).replace(" ", ""));
   }

   /**
    * Rows with a null or empty label or value are silently left out, so callers can pass unchecked
    * strings.
    */
   private static void addDetailField(List<WayDetailItem> wayDetailItems, String label, String value, boolean disabled) {
      if (wayDetailItems != null && label != null && value != null && !label.isEmpty() && !value.isEmpty()) {
         wayDetailItems.add(new WayDetailItem(label, value, disabled));
      }
   }

   /**
    * Check and fill the ViewGroup given by block entries for each types in stats (which are not null and with a total > 0)
    * 
    * @param viewGroup
    * @param wayGroup
    * @param color
    */
   public static void fillState(ViewGroup viewGroup, WayGroup wayGroup, int color) {

      // Clearing first means repeated calls on the same group replace the blocks instead of adding
      // to them.
      viewGroup.removeAllViews();

      boolean some = false;

      List<OpenWayStats> statsList = wayGroup.getStats();

      if (statsList != null) {

         View layoutContainer;
         for (OpenWayStats stats : statsList) {

            // Entries with a zero total get no block and do not count toward visibility.
            if (stats.getTotal() > 0) {

               // add layout
               layoutContainer = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lp_lifts_open_block,
                     viewGroup, false);

               // The group's slope type decides the icon for slope entries; lifts and other types
               // get fixed icons.
               setWayBlock(layoutContainer, stats, color, wayGroup.getSlopeType());

               // add the layout to the container layout
               viewGroup.addView(layoutContainer);

               some = true;
            }

         }

         // The group is hidden when every entry had a zero total, even if the list itself was not
         // empty.
         viewGroup.setVisibility(some ? View.VISIBLE : View.GONE);

      } else {
         viewGroup.setVisibility(View.GONE);
      }

   }

   /**
    * Fill the viewGroup for level given by OpenSlopeStats list (which have a level and a total > 0)
    * 
    * @param viewGroup
    * @param wayGroup
    * @param color
    * @param showPercentage
    */
   public static void fillLevel(ViewGroup viewGroup, WayGroup wayGroup, int color, boolean showPercentage) {

      viewGroup.removeAllViews();

      // Counts the level blocks actually added, and decides visibility once the loop ends.
      int some = 0;

      List<OpenSlopeStats> statsListLevel = wayGroup.getSlopeLevelStats();

      if (statsListLevel != null) {

         ViewGroup layoutContainer = null;

         // Advances only for blocks that are added, and a new row container is inflated whenever
         // it is a multiple of 4. Six qualifying levels therefore give one row of 4 and one row of
         // 2.
         int i = 0;

         for (OpenSlopeStats levelStats : statsListLevel) {

            // Skipped entries do not advance the counter, so they leave no empty slot in a row.
            if (levelStats.getTotal() > 0 && levelStats.getLevel() != null) {

               // add or get the container, only 4 items by line
               if (i % 4 == 0) {
                  // new line
                  layoutContainer = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.lp_lifts_open_slope_sub_block, viewGroup, false);
                  // add the layout to the main container layout
                  viewGroup.addView(layoutContainer);
               }

               // check that we have a line
               if (layoutContainer != null) {
                  // add layout into the line container
                  LayoutInflater levelLayoutInflater = LayoutInflater.from(layoutContainer.getContext());
                  View block = levelLayoutInflater.inflate(R.layout.lp_lifts_slope_level_open, layoutContainer, false);

                  TextView openNumberTextView = block.findViewById(R.id.open);
                  TextView totalNumberTextView = block.findViewById(R.id.total);
                  openNumberTextView.setTextColor(color);
                  totalNumberTextView.setTextColor(color);

                  // A negative open count means there is no open status: the open text stays blank
                  // and the total is shown alone. Otherwise the total is prefixed with the
                  // separator, so 3 open out of 12 reads "3" and " / 12".
                  if (levelStats.getOpen() >= 0) {
                     openNumberTextView.setText(NumberFormat.getInstance().format(levelStats.getOpen()));
                     totalNumberTextView.setText(SEPARATOR + levelStats.getTotal());
                  } else {
                     // no open status
                     openNumberTextView.setText("");
                     totalNumberTextView.setText(NumberFormat.getInstance().format(levelStats.getTotal()));
                  }

                  // use the level line drawable
                  ImageView levelImageView = block.findViewById(R.id.level);

                  // US levels use their own line drawable with any tint cleared. Every other level
                  // shares one EU line drawable, tinted with that level's colour.
                  if (levelStats.getLevel().isUs()) {
                     levelImageView.setImageResource(levelStats.getLevel().getLineRes());
                     levelImageView.setColorFilter(null);
                  } else {
                     levelImageView.setImageResource(R.drawable.lp_runway_level_line_eu);
                     levelImageView.setColorFilter(ContextCompat.getColor(levelImageView.getContext(),
                           levelStats.getLevel().isUs() ? R.color.lp_runway_slope_us : levelStats.getLevel().getColorRes()));
                  }

                  TextView percentageTextView = block.findViewById(R.id.percentage);
                  percentageTextView.setTextColor(color);

                  // set percentage if needed
                  if (showPercentage && levelStats.getTotal() > 0 && levelStats.getOpen() >= 0) {
                     percentageTextView.setVisibility(View.VISIBLE);
                     percentageTextView.setText(Math.round(levelStats.getOpen() * 100f / levelStats.getTotal()) + " %");
                  } else {
                     percentageTextView.setVisibility(View.GONE);
                  }

                  layoutContainer.addView(block);

                  // count
                  i++;

                  some++;
               }
            }

         }

         // Hidden when no level had both a positive total and a non-null level.
         viewGroup.setVisibility(some > 0 ? View.VISIBLE : View.GONE);

      } else {
         viewGroup.setVisibility(View.GONE);
      }

   }

   /**
    * Lift entries get the same block as fillState. Slope entries get a slope block with an icon
    * and a nested level grid, but only when the group has level stats. Any other type, or a slope
    * without level stats, is skipped and does not count toward visibility.
    */
   public static void fillStateAndLevel(ViewGroup viewGroup, WayGroup wayGroup, int color) {

      viewGroup.removeAllViews();

      boolean some = false;

      List<OpenWayStats> statsList = wayGroup.getStats();

      if (statsList != null) {

         for (OpenWayStats stats : statsList) {

            if (stats.getTotal() > 0) {

               if (stats.getType() == WayType.LIFT) {
                  // add layout
                  View layoutContainer = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.lp_lifts_open_block, viewGroup, false);
                  setWayBlock(layoutContainer, stats, color, wayGroup.getSlopeType());
                  viewGroup.addView(layoutContainer);

               } else if (stats.getType() == WayType.SLOPE && CollectionUtils.hasItems(wayGroup.getSlopeLevelStats())) {
                  // add layout
                  View layoutContainer = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.lp_lifts_open_slope_block, viewGroup, false);

                  ImageView imageView = layoutContainer.findViewById(R.id.icon);
                  setWayIcon(imageView, stats, color, wayGroup.getSlopeType());

                  // Percentages are turned off for the nested grid, and fillLevel clears and sets
                  // the visibility of that inner container by itself.
                  fillLevel(layoutContainer.findViewById(R.id.blockLevel), wayGroup, color, false);

                  viewGroup.addView(layoutContainer);

               } else {
                  // Skipping here bypasses the flag below, so an unshown entry cannot make the
                  // group visible.
                  continue;
               }

               some = true;
            }

         }

         viewGroup.setVisibility(some ? View.VISIBLE : View.GONE);

      } else {
         viewGroup.setVisibility(View.GONE);
      }

   }

   /**
    * Every icon is tinted with the given colour. Slopes use their type's round icon, or the alpine
    * icon when no type is set; lifts use a fixed lift icon, and any other type uses the link icon.
    */
   private static void setWayIcon(ImageView imageView, OpenWayStats stats, int color, SlopeType slopeType) {

      imageView.setColorFilter(color);

      if (stats.getType() == WayType.SLOPE) {
         if (slopeType == null) {
            imageView.setImageResource(R.drawable.lp_runway_circle_alpin_skiing);
         } else {
            imageView.setImageResource(slopeType.getRoundIconRes());
         }
      } else if (stats.getType() == WayType.LIFT) {
         imageView.setImageResource(R.drawable.lp_runway_circle_telecabine);
      } else {
         imageView.setImageResource(R.drawable.lp_runway_circle_link);
      }
   }

   /**
    * Follows the same open/total convention as fillLevel: a negative open count blanks the open
    * text and shows the formatted total alone.
    */
   private static void setWayBlock(View layoutContainer, OpenWayStats stats, int color, SlopeType slopeType) {

      ImageView imageView = layoutContainer.findViewById(R.id.icon);

      setWayIcon(imageView, stats, color, slopeType);

      TextView openTextView = layoutContainer.findViewById(R.id.open);
      openTextView.setText(stats.getOpen() < 0 ? "" : NumberFormat.getInstance().format(stats.getOpen()));
      openTextView.setTextColor(color);

      TextView totalTextView = layoutContainer.findViewById(R.id.total);
      totalTextView.setTextColor(color);
      totalTextView.setText(stats.getOpen() < 0 ? NumberFormat.getInstance().format(stats.getTotal()) : SEPARATOR
            + stats.getTotal());
   }

   /**
    * Set icon according to Way type
    * 
    * @param way
    * @param typeImageView
    */
   public static void setWayTypeImage(Way way, ImageView typeImageView) {
      // Both the image and the background are reset first. A view used for an earlier way
      // therefore shows nothing when the slope lacks a level or type, the lift lacks a type, or
      // the way is none of the three kinds.
      typeImageView.setImageResource(0);
      typeImageView.setBackgroundResource(0);
      if (way instanceof Slope) {
         Slope slope = (Slope) way;
         if (slope.getLevel() != null && slope.getSlopeType() != null) {
            WayRepresentation.setSlopeImageView(slope.getLevel(), slope.getSlopeType(), typeImageView, false);
         }
      } else if (way instanceof Lift) {
         Lift lift = (Lift) way;
         if (lift.getLiftType() != null) {
            WayRepresentation.setLiftImageView(lift.getLiftType(), typeImageView, false);
         }
      } else if (way instanceof Link) {
         WayRepresentation.setLinkImageView(typeImageView, false);
      }
   }

   /**
    * Set icon according to Way state
    * 
    * @param way
    * @param stateImageView
    */
   public static void setWayStateImage(Way way, ImageView stateImageView) {
      // A null state clears the icon. Slopes take the state's slope icon, and lifts and links
      // share the other icon set.
      if (way.getState() == null) {
         stateImageView.setImageResource(0);
      } else if (way instanceof Slope) {
         stateImageView.setImageResource(way.getState().getIconSlopeRes());
      } else {
         stateImageView.setImageResource(way.getState().getIconLiftLinkRes());
      }
   }
}
