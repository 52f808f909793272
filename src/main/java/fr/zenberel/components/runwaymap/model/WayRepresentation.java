/*
 * Jackson-mapped, serializable geometry and metadata for one way: color, sub-paths of points,
 * element type, slope level and label placement. getMinMaxPosition computes the bounding box of
 * every point. getWay turns the representation into a Slope, Lift or Link domain object that links
 * back to it. Static helpers set an ImageView's icon, tint and background for a slope, a lift or a
 * link, and setWayImageView chooses among them from wayType.
 */
package fr.zenberel.components.runwaymap.model;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.EnumUtils;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class WayRepresentation implements Serializable {

    private int                   color;
    private long                  uuid;
    private ArrayList<SlopePath>  subPath;
    private String                id;
    private String                name;
    private String                sector;

    /**
     * The JSON "elementType" drives both setWayImageView and getWay. When it is null, getWay
     * returns null and setWayImageView shows the link icon.
     */
    @JsonProperty("elementType")
    private WayType               wayType;

    private String                type;
    private SlopeLevel            level;
    @JsonProperty("remonteeTypePos")
    private PointF                labelPosition;
    /**
     * Boxed Float, so the value stays null when the JSON has no rotation.
     */
    @JsonProperty("rotation")
    private Float                 labelOrientation;
    private String                infoneigeId;

    public WayRepresentation() {
    }

    public int getColor() {
        return color;
    }

    public long getUuid() {
        return uuid;
    }

    public ArrayList<SlopePath> getSubPath() {
        return subPath;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSector() {
        return sector;
    }

    public WayType getWayType() {
        return wayType;
    }

    public String getType() {
        return type;
    }

    public SlopeLevel getLevel() {
        return this.level;
    }

    /**
     * Jackson uses this setter for "level", so the raw key is converted through EnumUtils.fromKey
     * with SlopeLevel.EMPTY passed as the fallback.
     */
    public void setLevel(String level) {
        this.level = EnumUtils.fromKey(SlopeLevel.values(), level, SlopeLevel.EMPTY);
    }

    /**
     * @return null if there is no point in sub-path
     */
    public RectF getMinMaxPosition() {
        // The first point seeds a zero-size rectangle, and union then grows it. Points (2,5) and
        // (8,1) give left 2, top 1, right 8, bottom 5. A null subPath, or a path with null points,
        // contributes nothing.
        RectF bounds = null;
        if (subPath != null) {
            for (SlopePath slopePath : subPath) {
                if (slopePath.getPoints() != null) {
                    for (PointF pointF : slopePath.getPoints()) {
                        if (bounds == null) {
                            bounds = new RectF(pointF.x, pointF.y, pointF.x, pointF.y);
                        } else {
                            bounds.union(pointF.x, pointF.y);
                        }
                    }
                }
            }
        }
        return bounds;
    }

    /**
     * When vector is true the background is a tinted round square; otherwise it is a flat color.
     * US levels take the US color and their own level icon, and other levels take the slope type's
     * icon. Each branch sets the color filter explicitly, so no tint carries over from an earlier
     * call on the same view. An EMPTY level draws its icon in black.
     */
    public static void setSlopeImageView(SlopeLevel level, SlopeType type, ImageView imageView, boolean vector) {
        if (vector) {
            imageView.setBackground(
                getTintedRoundSquare(imageView.getResources(), level.isUs() ? R.color.lp_runway_slope_us : level.getColorRes())
            );
        } else {
            imageView.setBackgroundColor(
                ResourcesCompat.getColor(
                    imageView.getResources(),
                    level.isUs() ? R.color.lp_runway_slope_us : level.getColorRes(),
                    null
                )
            );
        }
        if (level.isUs()) {
            imageView.setImageResource(level.getIconRes());
            imageView.setColorFilter(null);
        } else {
            imageView.setImageResource(type.getIconRes());
            if (level == SlopeLevel.EMPTY) {
                imageView.setColorFilter(Color.BLACK);
            } else {
                imageView.setColorFilter(null);
            }
        }
    }

    /**
     * Uses the lift type's icon on the shared lift background color.
     */
    public static void setLiftImageView(LiftType liftType, ImageView imageView, boolean vector) {
        imageView.setImageResource(liftType.getIconRes());
        imageView.setColorFilter(null);
        if (vector) {
            imageView.setBackground(getTintedRoundSquare(imageView.getResources(), R.color.lp_runway_lift_icon_background));
        } else {
            imageView.setBackgroundResource(R.color.lp_runway_lift_icon_background);
        }
    }

    public static void setLinkImageView(ImageView imageView, boolean vector) {
        imageView.setImageResource(R.drawable.lp_runway_link);
        imageView.setColorFilter(null);
        if (vector) {
            imageView.setBackground(getTintedRoundSquare(imageView.getResources(), R.color.lp_runway_lift_icon_background));
        } else {
            imageView.setBackgroundResource(R.color.lp_runway_lift_icon_background);
        }
    }

    /**
     * A slope's type key falls back to PIETON and a lift's to TELE_SKI. Any other wayType,
     * including null, shows the link icon. A null way clears both the image and the background by
     * setting resource 0.
     */
    public static void setWayImageView(WayRepresentation way, ImageView imageView, boolean vector) {
        if (way != null) {
            if (way.getWayType() == WayType.SLOPE) {
                SlopeType type = EnumUtils.fromKey(SlopeType.values(), way.getType(), SlopeType.PIETON);
                setSlopeImageView(way.getLevel(), type, imageView, vector);
            } else if (way.getWayType() == WayType.LIFT) {
                LiftType type = EnumUtils.fromKey(LiftType.values(), way.getType(), LiftType.TELE_SKI);
                setLiftImageView(type, imageView, vector);
            } else {
                setLinkImageView(imageView, vector);
            }
        } else {
            imageView.setImageResource(0);
            imageView.setBackgroundResource(0);
        }
    }

    /**
     * Loads the shared round-square drawable and tints it with the resolved color through
     * DrawableUtils.getTintedDrawable.
     */
    private static Drawable getTintedRoundSquare(Resources resources, int colorRes) {
        return DrawableUtils.getTintedDrawable(
            ResourcesCompat.getDrawable(resources, R.drawable.lp_runway_round_square_background, null),
            ResourcesCompat.getColor(resources, colorRes, null)
        );
    }

    public String getInfoneigeId() {
        return infoneigeId;
    }

    /**
     * @param mapId map id given to the created way
     */
    public Way getWay(long mapId) {
        // Only the slope branch receives the level. Here the type key is resolved with the
        // two-argument fromKey, so no fallback is passed, unlike in setWayImageView.
        Way way = null;
        if (wayType != null) {
            switch (wayType) {
                case SLOPE:
                    way = new Slope();
                    Slope slope = (Slope)way;
                    slope.setType(EnumUtils.fromKey(SlopeType.values(), type));
                    slope.setLevel(level);
                    break;

                case LIFT:
                    way = new Lift();
                    ((Lift)way).setType(EnumUtils.fromKey(LiftType.values(), type));
                    break;

                case LINK:
                    way = new Link();
                    break;
            }
        }

        // Every created way gets the representation's name, its numeric uuid as the id, the
        // caller's map id and a link back to this representation.
        if (way != null) {
            way.setName(name);
            way.setId(uuid);
            way.setMapId(mapId);
            way.setWayRepresentation(this);
        }

        return way;
    }

    public PointF getLabelPosition() {
        return labelPosition;
    }

    public Float getLabelOrientation() {
        return labelOrientation;
    }
}
