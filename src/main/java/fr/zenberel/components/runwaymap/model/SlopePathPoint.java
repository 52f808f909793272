/*
 * Holds one point of a slope path: an id, a GPS location and a PointF position, filled either by
 * the all-fields constructor or left at defaults by the empty one.
 */
package fr.zenberel.components.runwaymap.model;

import android.graphics.PointF;

import java.io.Serializable;

public class SlopePathPoint implements Serializable
{
    private long id;
    private GpsPosition location;
    /**
     * StationSlope.getClosestPointFromLocation skips any point whose location or position is null.
     */
    private PointF position;

    public SlopePathPoint()
    {
    }

    public SlopePathPoint(long id, GpsPosition location, PointF position)
    {
        this.id = id;
        this.location = location;
        this.position = position;
    }

    public long getId()
    {
        return this.id;
    }

    public GpsPosition getLocation()
    {
        return this.location;
    }

    public PointF getPosition()
    {
        return this.position;
    }
}
