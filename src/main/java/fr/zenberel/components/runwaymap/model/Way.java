/*
 * Abstract base model for one way on a runway map, whose kind comes from the subclass through
 * getWayType and matches the WayType of its WayRepresentation. It holds operating data (state,
 * station and lift ids, message, dimensions, opening hours, dates) and a link back to the geometry
 * it was built from. WayRepresentation.getWay creates the subclass and fills in the name, the id,
 * the map id and that link. The hour setters parse raw times with Joda and store them in short
 * display form. getHours and setHours convert the two bounds to and from a single "start - end"
 * string.
 */
package fr.zenberel.components.runwaymap.model;

import android.text.TextUtils;

import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.EnumUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public abstract class Way extends BaseItem {

    private long               mapId;
    private WayState           state;
    private int                stationId;
    private int                sectorId;
    private int                liftGroupId;
    private int                liftIdInGroup;
    private String             message;
    private float              length;
    private float              startAltitude;
    private float              endAltitude;
    private float              elevation;
    private String             exposition;
    private String             startHour;
    private String             endHour;
    private String             updatedStartHour;
    private String             updatedEndHour;
    private DateTime           stateDate;
    private DateTime           updatedDate;
    private WayRepresentation  wayRepresentation;

    public Way() {

    }

    /**
     * Stores the value in the id field inherited from BaseItem.
     */
    public void setUuid(long uuid) {
        this.id = uuid;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public WayState getState() {
        return state;
    }

    /**
     * Takes a web-service key such as "O" or "HP" and resolves it through EnumUtils.fromKey, with
     * WayState.NONE passed as the fallback.
     */
    public void setState(String state) {
        this.state = EnumUtils.fromKey(WayState.values(), state, WayState.NONE);
    }

    public void setState(WayState state) {
        this.state = state;
    }

    public int getStationId() {
        return stationId;
    }

    public int getSectorId() {
        return sectorId;
    }

    public int getLiftGroupId() {
        return liftGroupId;
    }

    public int getLiftIdInGroup() {
        return liftIdInGroup;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public float getLength() {
        return length;
    }

    public float getStartAltitude() {
        return startAltitude;
    }

    public float getEndAltitude() {
        return endAltitude;
    }

    public float getElevation() {
        return elevation;
    }

    public String getExposition() {
        return exposition;
    }

    /**
     * When StringUtils.isEmpty reports the input empty, the field keeps its previous value.
     * Otherwise Joda LocalTime.parse needs an ISO time such as "08:30:00", and throws
     * IllegalArgumentException on anything else. The time is placed on today's date before
     * DateUtils.formatShortTime turns it into display text.
     */
    public void setStartHour(String startHour) {
        if (!StringUtils.isEmpty(startHour)) {
            this.startHour = DateUtils.formatShortTime(LocalTime.parse(startHour).toDateTimeToday());
        }
    }

    public String getStartHour() {
        return startHour;
    }

    /**
     * Follows the same rules as setStartHour, for the closing bound.
     */
    public void setEndHour(String endHour) {
        if (!StringUtils.isEmpty(endHour)) {
            this.endHour = DateUtils.formatShortTime(LocalTime.parse(endHour).toDateTimeToday());
        }
    }

    public String getEndHour() {
        return endHour;
    }

    /**
     * Joins only the non-empty bounds: both give "08:30 - 16:30", one gives that bound alone, and
     * none gives an empty string.
     */
    public String getHours() {
        List<String> bounds = new ArrayList<>();
        if (!StringUtils.isEmpty(startHour)) {
            bounds.add(startHour);
        }
        if (!StringUtils.isEmpty(endHour)) {
            bounds.add(endHour);
        }
        return TextUtils.join(" - ", bounds);
    }

    /**
     * Reverses getHours by splitting on the exact " - " separator and storing the parts as they
     * are, without the parsing done by setStartHour. "08:30 - 16:30" sets both bounds, and "08:30"
     * sets only startHour. A string with three or more parts, or a null, leaves both bounds
     * untouched. An empty string splits into one empty part, which replaces startHour.
     */
    public void setHours(String hours) {
        if (hours != null) {
            List<String> bounds = Arrays.asList(hours.split(" - "));
            if (bounds.size() == 1) {
                startHour = bounds.get(0);
            } else if (bounds.size() == 2) {
                startHour = bounds.get(0);
                endHour = bounds.get(1);
            }
        }
    }

    /**
     * Parses and formats like setStartHour, and also keeps the previous value on empty input.
     */
    public void setUpdatedStartHour(String updatedStartHour) {
        if (!StringUtils.isEmpty(updatedStartHour)) {
            this.updatedStartHour = DateUtils.formatShortTime(LocalTime.parse(updatedStartHour).toDateTimeToday());
        }
    }

    public String getUpdatedStartHour() {
        return updatedStartHour;
    }

    public void setUpdatedEndHour(String updatedEndHour) {
        if (!StringUtils.isEmpty(updatedEndHour)) {
            this.updatedEndHour = DateUtils.formatShortTime(LocalTime.parse(updatedEndHour).toDateTimeToday());
        }
    }

    public String getUpdatedEndHour() {
        return updatedEndHour;
    }

    public DateTime getStateDate() {
        return stateDate;
    }

    public DateTime getUpdatedDate() {
        return updatedDate;
    }

    /**
     * Builds a composite key from the station name and the way name, so station "A" and way "B"
     * give "A/B". A null station name becomes the text "null" through string concatenation.
     */
    public String getFakeId(String stationName) {
        return stationName + "/" + getName();
    }

    public long getMapId() {
        return mapId;
    }

    public abstract WayType getWayType();

    public WayRepresentation getWayRepresentation() {
        return wayRepresentation;
    }

    public void setWayRepresentation(WayRepresentation wayRepresentation) {
        this.wayRepresentation = wayRepresentation;
    }
}
