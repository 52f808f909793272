package fr.zenberel.components.runwaymap.model;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.List;

/**
 * A section of a way: its outline on the map image, its GPS points, and the route-planner points
 * it starts and ends at (0 when it has none).
 */
public class SlopePath implements Serializable
{
    private long id;
    /**
     * start and end are 0 when the section joins no route-planner point.
     */
    private long start;
    private long end;
    /**
     * Points are in HD image pixels. They may be null; the painters check before drawing.
     */
    private List<PointF> points;
    private List<SlopePathPoint> gps;

    public long getId()
    {
        return id;
    }

    public long getStart()
    {
        return start;
    }

    public long getEnd()
    {
        return end;
    }

    public List<PointF> getPoints()
    {
        return points;
    }

    public List<SlopePathPoint> getGps()
    {
        return gps;
    }
}
