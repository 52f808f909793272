/*
 * Holds a station's slope map as read from JSON: two display sizes, a data version and a list of
 * WayRepresentation entries under "slopes". Its queries walk each representation, then its
 * sub-paths, then their GPS points, skipping any null list at each step. They find the point
 * nearest to a coordinate, report whether any point has non-zero coordinates, and look up a
 * representation by uuid or by infoneige id. A missing or empty list makes them return null or
 * false.
 */
package fr.zenberel.components.runwaymap.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.utils.LocationUtils;

import java.io.Serializable;
import java.util.List;

public class StationSlope implements Serializable
{
    private float wayNameSize;
    private float wayWidth;
    /**
     * Read from the JSON property dataVersion and exposed through getVersion.
     */
    @JsonProperty("dataVersion")
    private int version;

    @JsonProperty("slopes")
    private List<WayRepresentation> wayRepresentations;

    public List<WayRepresentation> getWayRepresentations()
    {
        return wayRepresentations;
    }

    public int getVersion()
    {
        return version;
    }

    /**
     * Linear search over every point of every sub-path of every representation, so its cost grows
     * with the total number of points. Only points with both a location and a position count, so a
     * point with GPS data but no PointF is never returned. Returns null when no such point exists.
     */
    public SlopePathPoint getClosestPointFromLocation(double lat, double lng)
    {
        // Stays null until the first point with both location and position is met; that point's
        // distance then replaces the Float.MAX_VALUE starting bound directly.
        SlopePathPoint closestPoint = null;

        // Distance la plus basse à la position donnée
        float minDistance = Float.MAX_VALUE;

        // parcours des pistes
        if (wayRepresentations != null)
        {
            for (WayRepresentation representation : wayRepresentations)
            {
                // parcours des sous-paths
                if (representation.getSubPath() != null)
                {
                    for (SlopePath subPath : representation.getSubPath())
                    {
                        // parcours des points du sous-paths
                        if (subPath.getGps() != null)
                        {
                            for (SlopePathPoint slopePoint : subPath.getGps())
                            {
                                GpsPosition pointLocation = slopePoint.getLocation();

                                if (pointLocation != null)
                                {
                                    // The location was already checked above; the added condition
                                    // here is that the point also has a PointF position.
                                    if (slopePoint.getLocation() != null && slopePoint.getPosition() != null)
                                    {
                                        // Premier point valide rencontré
                                        if (closestPoint == null)
                                        {
                                            closestPoint = slopePoint;
                                            minDistance = Math.abs(LocationUtils.distance(lat, lng, pointLocation.getLat(), pointLocation.getLng()));
                                        }
                                        else
                                        {
                                            final float distanceTmp = Math.abs(LocationUtils.distance(lat, lng, pointLocation.getLat(), pointLocation.getLng()));
                                            // Strict less-than keeps the earlier point on ties. If
                                            // two points lie at the same distance, the one met
                                            // first in list order wins.
                                            if (distanceTmp < minDistance)
                                            {
                                                closestPoint = slopePoint;
                                                minDistance = distanceTmp;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return closestPoint;

    }

    /**
     * Returns true as soon as one point has a location with both latitude and longitude non-zero.
     * A point at (45.9, 0.0) counts as having no location. The PointF position is not checked, so
     * this can return true while getClosestPointFromLocation returns null, for instance when every
     * point lacks a position.
     */
    public boolean hasLocation()
    {
        if (wayRepresentations != null)
        {
            for (WayRepresentation representation : wayRepresentations)
            {
                // parcours des sous-paths
                if (representation.getSubPath() != null)
                {
                    for (SlopePath subPath : representation.getSubPath())
                    {
                        // parcours des points du sous-paths
                        if (subPath.getGps() != null)
                        {
                            for (SlopePathPoint slopePoint : subPath.getGps())
                            {
                                final GpsPosition pointLocation = slopePoint.getLocation();
                                if (pointLocation != null && pointLocation.getLat() != 0.0 && pointLocation.getLng() != 0.0)
                                {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the first representation whose uuid equals wayId, or null. If two entries share a
     * uuid, the later one is never returned.
     */
    public WayRepresentation getWayRepresentation(long wayId)
    {
        if (wayRepresentations != null)
        {
            for (WayRepresentation representation : wayRepresentations)
            {
                if (representation.getUuid() == wayId)
                {
                    return representation;
                }
            }
        }

        return null;
    }

    /**
     * A null infoneigeId returns null without scanning. equals is called on the argument, so
     * representations with a null infoneige id simply do not match.
     */
    public WayRepresentation getWayRepresentation(String infoneigeId)
    {
        if (wayRepresentations != null && infoneigeId != null)
        {
            for (WayRepresentation representation : wayRepresentations)
            {
                if (infoneigeId.equals(representation.getInfoneigeId()))
                {
                    return representation;
                }
            }
        }

        return null;
    }

    public float getWayNameSize()
    {
        return wayNameSize;
    }

    public float getWayWidth()
    {
        return wayWidth;
    }
}
