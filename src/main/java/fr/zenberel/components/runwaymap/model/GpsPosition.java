/*
 * Holds a point as two doubles with getters only, so it is fixed once built; the no-argument
 * constructor leaves both at 0.
 */
package fr.zenberel.components.runwaymap.model;

import java.io.Serializable;

/**
 * A latitude and longitude, in degrees.
 */
public class GpsPosition implements Serializable
{
    private double lat;
    private double lng;

    public GpsPosition()
    {
    }

    public GpsPosition(double lat, double lng)
    {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat()
    {
        return lat;
    }

    public double getLng()
    {
        return lng;
    }
}
