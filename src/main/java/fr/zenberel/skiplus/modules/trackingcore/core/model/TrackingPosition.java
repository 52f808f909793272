/*
 * Holds one recorded fix. All fields are final and set once by the constructor. TrackingFileHelper
 * reads each one to write a track point, turning time into milliseconds.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

/**
 * A recorded fix: degrees, altitude in meters, speed in meters per second, time in seconds.
 */
public class TrackingPosition {

    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float speed;
    private final long time;

    /**
     * The arguments come in the order latitude, longitude, altitude, speed, time, which is the
     * same order as the getters.
     */
    public TrackingPosition(double latitude, double longitude, double altitude, float speed, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }
}
