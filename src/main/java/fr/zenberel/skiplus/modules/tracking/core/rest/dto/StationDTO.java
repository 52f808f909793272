/*
 * toStation copies every field except the shape into a Station; the shape is read separately
 * through getShape, and TrackingDBService saves the two together.
 */
package fr.zenberel.skiplus.modules.tracking.core.rest.dto;

import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * A station as the SkiPlus server sends it, its shape as latitude, longitude pairs.
 */
public class StationDTO {

    private int id;
    private String name;
    private Double latitude;
    private Double longitude;
    private float altitude;
    private boolean fictive;
    private int photoRFID;
    private int videoRFID;
    /**
     * Each array is one point of the shape; the list starts empty rather than null.
     */
    private List<double[]> shape = new ArrayList<>();

    public Station toStation() {
        Station station = new Station();
        station.setId(id);
        station.setName(name);
        station.setLatitude(latitude);
        station.setLongitude(longitude);
        station.setAltitude(altitude);
        station.setFictive(fictive);
        station.setPhotoRFID(photoRFID);
        station.setVideoRFID(videoRFID);
        return station;
    }

    public List<double[]> getShape() {
        return shape;
    }
}
