package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A station stored in the database; if this class is modified, the database
 * structure needs to change.
 */
@DatabaseTable
public class Station implements Serializable {

    /**
     * Unique identifier.
     */
    @DatabaseField(id = true)
    private int id;

    /**
     * Station name to display the name on the interface.
     */
    @DatabaseField
    private String name;

    /**
     * The latitude geoloc station.
     */
    @DatabaseField
    private Double latitude;

    /**
     * The longitude geoloc station.
     */
    @DatabaseField
    private Double longitude;

    /**
     * The altitude station.
     */
    @DatabaseField
    private float altitude;

    /**
     * The shape of the station, as a collection of locations.
     */
    @ForeignCollectionField
    private ForeignCollection<Location> shape;

    /**
     * the Android application id.
     */
    @DatabaseField
    private String appIdAndroid;

    /**
     * the Android application url.
     */
    @DatabaseField
    private String appUrlAndroid;

    /**
     * the flux id.
     */
    @DatabaseField
    private String idFlux;

    /**
     * the station image.
     */
    @DatabaseField
    private String image;

    /**
     * the url of the application image.
     */
    @DatabaseField
    private String urlImageApplication;

    /**
     * the kind of gestion for the RFID code.
     */
    @DatabaseField
    private int gestionRFID;

    /**
     * flag to know station id favorite.
     */
    @DatabaseField
    private boolean favorite;

    /**
     * flag to know if the station is fictive or not.
     */
    @DatabaseField
    private boolean fictive;

    /**
     * the video RFID value.
     */
    @DatabaseField
    private int videoRFID;

    /**
     * the photo RFID value.
     */
    @DatabaseField
    private int photoRFID;

    /**
     * The id is the table's primary key, so it must be unique across stations and is the value
     * looked up by searchStationWithId.
     */
    public int getId() {
        return id;
    }


    public void setId(int pId) {
        id = pId;
    }

    public String getName() {
        return name;
    }


    public void setName(String pName) {
        name = pName;
    }

    /**
     * Latitude and longitude are boxed Doubles, so a station stored without coordinates reads back
     * as null and unboxing it into a double throws.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double pLatitude) {
        latitude = pLatitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double pLongitude) {
        longitude = pLongitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float pAltitude) {
        altitude = pAltitude;
    }

    /**
     * The shape is filled by the ORM from Location rows that point back to this station; on a
     * Station built in code it stays null until the DAO sets it.
     */
    public ForeignCollection<Location> getShape() {
        return shape;
    }

    /**
     * Replacing the collection here does not save any Location rows; the link is kept through the
     * foreign field on each Location.
     */
    public void setShape(ForeignCollection<Location> pShape) {
        shape = pShape;
    }

    public String getAppIdAndroid() {
        return appIdAndroid;
    }

    public void setAppIdAndroid(String pAppIdAndroid) {
        appIdAndroid = pAppIdAndroid;
    }

    public String getAppUrlAndroid() {
        return appUrlAndroid;
    }

    public void setAppUrlAndroid(String pAppUrlAndroid) {
        appUrlAndroid = pAppUrlAndroid;
    }

    public String getIdFlux() {
        return idFlux;
    }

    public void setIdFlux(String pIdFlux) {
        idFlux = pIdFlux;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String pImage) {
        image = pImage;
    }

    public String getUrlImageApplication() {
        return urlImageApplication;
    }

    public void setUrlImageApplication(String pUrlImageApplication) {
        urlImageApplication = pUrlImageApplication;
    }

    /**
     * Stored as a plain int whose values are read elsewhere; this class applies no range check.
     */
    public int getGestionRFID() {
        return gestionRFID;
    }

    public void setGestionRFID(int pGestionRFID) {
        gestionRFID = pGestionRFID;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean pFavorite) {
        favorite = pFavorite;
    }

    /**
     * The fallback station used by StationHelper, whose id is 131, is the stored row this flag
     * relates to; a fictive station stands for "no real station" rather than an actual one.
     */
    public boolean isFictive() {
        return fictive;
    }

    public void setFictive(boolean pFictive) {
        fictive = pFictive;
    }

    public int getVideoRFID() {
        return videoRFID;
    }

    public void setVideoRFID(int pVideoRFID) {
        videoRFID = pVideoRFID;
    }

    public int getPhotoRFID() {
        return photoRFID;
    }

    public void setPhotoRFID(int pPhotoRFID) {
        photoRFID = pPhotoRFID;
    }

    @Override
    public String toString() {
        // Never returns null, so a station with no name is shown as an empty string in lists and
        // labels rather than the text "null".
        return name != null ? name : "";
    }
}
