package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A corner of a station's shape; the corners go round the shape in the order of their ids.
 */
@DatabaseTable
public class Location {

    /**
     * Column used by TrackingDBHelper to find and delete the corners of a station.
     */
    public static final String STATION = "station_id";

    /**
     * Ids follow the order of creation, and saveStation creates the corners in shape order, so the
     * ids keep that order.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField(foreign = true, columnName = STATION)
    private Station station;

    /**
     * Needed by the ORM to build the rows it reads.
     */
    public Location() {
    }

    public Location(Station station, double latitude, double longitude) {
        this.station = station;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
