/*
 * Turns the station slope data loaded by the inherited getStation into drawable map items. Each
 * SlopePath of each WayRepresentation becomes one MapPathNodeItem, keyed by the subpath id. The
 * item carries the way's id, colour, name, element type, type and level, plus the subpath's points
 * flattened into a float array. A missing station or way list gives an empty array, never null.
 */
package fr.zenberel.modules.bestway.core.parser;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.MapPathNodeItem;
import fr.zenberel.components.runwaymap.SlopeParser;
import fr.zenberel.components.runwaymap.model.SlopePath;
import fr.zenberel.components.runwaymap.model.StationSlope;
import fr.zenberel.components.runwaymap.model.WayRepresentation;

public class PLRSubpathParser extends SlopeParser {
    public PLRSubpathParser(MapData mapData) {
        super(mapData);
    }

    public SparseArray<MapPathNodeItem> parse(Context context) {
        StationSlope stationSlope = getStation(context);
        SparseArray<MapPathNodeItem> subpaths = new SparseArray<>();

        if (stationSlope == null || stationSlope.getWayRepresentations() == null) {
            return subpaths;
        }

        for (WayRepresentation wayRepresentation : stationSlope.getWayRepresentations()) {
            // A way without subpaths contributes no item at all.
            if (wayRepresentation.getSubPath() == null) {
                continue;
            }
            for (SlopePath slopePath : wayRepresentation.getSubPath()) {
                int index = 0;

                // Process points
                float[] points;
                if (slopePath.getPoints() == null) {
                    // A subpath without points still gets an item, with an empty coordinate array
                    // rather than null.
                    points = new float[0];
                } else {
                    // One point is composed of 2 values, so the array must have 2x size
                    points = new float[slopePath.getPoints().size() * 2];

                    for (PointF pointF : slopePath.getPoints()) {
                        points[index] = pointF.x;
                        points[index + 1] = pointF.y;

                        index += 2;
                    }
                }

                // Add subpath
                MapPathNodeItem pathway = new MapPathNodeItem(wayRepresentation.getId(), points,
                        wayRepresentation.getColor(), wayRepresentation.getName());

                // Add start / end
                if (slopePath.getStart() != 0) {
                    // A start of 0 means no start point, so the item's start id is left unset;
                    // otherwise the long value is narrowed to int.
                    pathway.setStartPointId((int) slopePath.getStart());
                }
                if (slopePath.getEnd() != 0) {
                    pathway.setEndPointId((int) slopePath.getEnd());
                }

                // Element type
                pathway.setElementType(wayRepresentation.getWayType());

                // Type
                pathway.setType(wayRepresentation.getType());

                // Level
                pathway.setLevel(wayRepresentation.getLevel());

                // Add new path way
                subpaths.put((int) slopePath.getId(), pathway);
            }
        }

        // Keys are subpath ids cast to int, so when two SlopePaths share an id, the one processed
        // later replaces the earlier item.
        return subpaths;
    }
}
