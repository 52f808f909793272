/*
 * Builds a navigation graph of ski ways from the station slope data, then answers lookups on it.
 * parse turns each WayRepresentation into a Partie whose subpartii are one Partie per SlopePath,
 * each carrying GPS points and start and end best-way point ids. Subpaths of the same way are
 * linked through previousPaths and nextPaths where one's end id equals another's start id. The
 * first parse fills partii, the uuid, subpath and point indexes, and later calls return the cached
 * list. getNearestPoint, getSubPathById and getSubPartieByStartOrEndPointId read state created in
 * parse, so they need parse to have run first.
 */
package fr.zenberel.modules.bestway.core.parser;

import android.content.Context;
import android.location.Location;

import androidx.collection.LongSparseArray;

import fr.zenberel.components.runwaymap.MapData;
import fr.zenberel.components.runwaymap.SlopeParser;
import fr.zenberel.components.runwaymap.model.SlopeLevel;
import fr.zenberel.components.runwaymap.model.SlopePath;
import fr.zenberel.components.runwaymap.model.SlopePathPoint;
import fr.zenberel.components.runwaymap.model.StationSlope;
import fr.zenberel.components.runwaymap.model.WayRepresentation;
import fr.zenberel.components.runwaymap.model.WayType;
import fr.zenberel.modules.common.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Partie: subpath of the map
 */
public class PPParser extends SlopeParser {
    /**
     * Only ways whose derived end point id is nonzero. It stays null until the first parse
     * completes, and that null check is what makes later parses return the cached list.
     */
    private ArrayList<Partie> partii;
    /**
     * Initial distance threshold in metres, since Location.distanceTo measures in metres; no point
     * farther than this can be returned.
     */
    private static final float MIN_GPS_LOCATION_FILTER = 500f;
    private boolean parsingRunning;
    /**
     * Keyed by uuid as a string and assigned only at the end of the first parse, so isParsingDone
     * turns true once every way is built; it also holds ways left out of partii.
     */
    private HashMap<String, Partie> pathIdToPath;
    /**
     * Maps each nonzero start or end point id to every subpath touching it, in parse order.
     */
    private LongSparseArray<List<Partie>> bestwayPointIdToPath;

    /**
     * Keyed by subpath id string; when two ways reuse a subpath id, the later subpath replaces the
     * earlier one.
     */
    private HashMap<String, Partie> subPathIdToSubPath;

    public boolean isParsingRunning() {
        return parsingRunning;
    }

    public boolean isParsingDone() {
        return pathIdToPath != null;
    }

    public ArrayList<Partie> getParsedData() {
        return partii;
    }

    public static class Point {
        public final float x;
        public final float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * One class serves two roles: a whole way, which holds subpartii and a derived start and end,
     * and a subpath, which holds gpsPoints and its previous and next links.
     */
    public static class Partie {

        private long uuid;
        private String id;
        private int color;
        private long startBestWayPointId;
        private long endBestWayPointId;
        private ArrayList<GPSPoint> gpsPoints;
        private WayType elementType;
        private String name;
        private boolean lift; //if true it is a lift
        private boolean slope; // if true it is a slope
        private String type;
        private SlopeLevel level;

        private ArrayList<Partie> subpartii;
        /**
         * Filled only for subpaths during the linking step; a whole way's lists stay empty.
         */
        private ArrayList<Partie> nextPaths = new ArrayList<>();
        private ArrayList<Partie> previousPaths = new ArrayList<>();

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public long getEndBestWayPointId() {
            return endBestWayPointId;
        }

        void setEndBestWayPointId(long endBestWayPointId) {
            this.endBestWayPointId = endBestWayPointId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean isLift() {
            return lift;
        }

        public void setLift(boolean lift) {
            this.lift = lift;
        }

        public boolean isSlope() {
            return slope;
        }

        public void setSlope(boolean slope) {
            this.slope = slope;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getStartBestWayPointId() {
            return startBestWayPointId;
        }

        void setStartBestWayPointId(long startBestWayPointId) {
            this.startBestWayPointId = startBestWayPointId;
        }

        ArrayList<GPSPoint> getGpsPoints() {
            return gpsPoints;
        }

        void setGpsPoints(ArrayList<GPSPoint> gpsPoints) {
            this.gpsPoints = gpsPoints;
        }

        WayType getElementType() {
            return elementType;
        }

        void setElementType(WayType elementType) {
            this.elementType = elementType;
        }

        public SlopeLevel getLevel() {
            return level;
        }

        public void setLevel(SlopeLevel level) {
            this.level = level;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Point: gps point of the map
     */
    public static class GPSPoint {
        private long id;
        private Location location;
        /**
         * Id of the owning subpath, which getSubPathById turns back into that subpath after a
         * nearest-point search.
         */
        private String subPartieId;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public String getSubPartieId() {
            return subPartieId;
        }

        void setSubPartieId(String subPartieId) {
            this.subPartieId = subPartieId;
        }
    }

    public PPParser(MapData mapData) {
        super(mapData);
    }

    public ArrayList<Partie> parse(Context context) {
        long startTime = System.currentTimeMillis();
        parsingRunning = true;
        // Later calls skip the build and return the cached list, even when passed a different
        // context. The locals below shadow the fields, which receive them together at the end, but
        // bestwayPointIdToPath is set right away because addPartie writes into it during the
        // build.
        if (partii == null) {
            bestwayPointIdToPath = new LongSparseArray<>();
            ArrayList<Partie> partii = new ArrayList<>();

            HashMap<String, Partie> subPathIdToSubPath = new HashMap<>();
            HashMap<String, Partie> pathIdToPath = new HashMap<>();

            StationSlope stationSlope = getStation(context);

            //create path
            if (stationSlope != null && stationSlope.getWayRepresentations() != null) {
                for (WayRepresentation wayRepresentation : stationSlope.getWayRepresentations()) {
                    // pathIdToPath is keyed by uuid, so a repeated way is skipped.
                    if (pathIdToPath.get(String.valueOf(wayRepresentation.getUuid())) != null) {
                        continue;
                    }
                    Partie partie = new Partie();
                    partie.setLift(false);
                    partie.name = wayRepresentation.getName();
                    partie.id = wayRepresentation.getId();
                    partie.uuid = wayRepresentation.getUuid();
                    partie.elementType = wayRepresentation.getWayType();
                    partie.type = wayRepresentation.getType();
                    partie.level = wayRepresentation.getLevel();

                    ArrayList<Partie> subPartii = new ArrayList<>();
                    // A way with a null subpath list is skipped entirely: it is not added to
                    // partii or recorded in pathIdToPath.
                    if (wayRepresentation.getSubPath() != null) {
                        for (SlopePath slopePath : wayRepresentation.getSubPath()) {
                            Partie subPath = new Partie();

                            subPath.setLift(false);
                            subPath.setId(String.valueOf(slopePath.getId()));
                            subPath.setName(partie.getName());
                            subPath.setElementType(partie.getElementType());
                            subPath.setType(partie.getType());
                            subPath.setLevel(partie.getLevel());

                            // Zero stands for no point, so the field keeps its default 0 and the
                            // indexing and linking below ignore it.
                            if (slopePath.getEnd() != 0) {
                                subPath.setEndBestWayPointId(slopePath.getEnd());
                            }
                            if (slopePath.getStart() != 0) {
                                subPath.setStartBestWayPointId(slopePath.getStart());
                            }
                            subPath.setGpsPoints(new ArrayList<GPSPoint>());
                            subPath.setColor(wayRepresentation.getColor());
                            // Every way type other than SLOPE counts as a lift. Every subpath of a
                            // way shares that way's type, so the way's flag and each subpath's
                            // flag always agree.
                            if (wayRepresentation.getWayType() == WayType.SLOPE) {
                                subPath.setSlope(true);
                                partie.setSlope(true);
                            } else {
                                subPath.setLift(true);
                                partie.setLift(true);
                            }

                            //gps points of slope
                            if (slopePath.getGps() != null) {
                                for (SlopePathPoint slopePathPoint : slopePath.getGps()) {
                                    GPSPoint gpsPoint = new GPSPoint();
                                    if (slopePathPoint.getLocation() != null) {
                                        // The Location gets an empty provider name and only
                                        // latitude and longitude, which is all distanceTo needs.
                                        gpsPoint.location = new Location("");
                                        gpsPoint.location.setLatitude(slopePathPoint.getLocation().getLat());
                                        gpsPoint.location.setLongitude(slopePathPoint.getLocation().getLng());
                                    }
                                    gpsPoint.setId(slopePathPoint.getId());
                                    gpsPoint.setSubPartieId(subPath.getId());
                                    subPath.getGpsPoints().add(gpsPoint);
                                }
                            }

                            subPartii.add(subPath);
                            subPathIdToSubPath.put(subPath.getId(), subPath);
                            // A subpath is indexed under both of its nonzero point ids, so it can
                            // be found from either end.
                            if (subPath.getStartBestWayPointId() != 0) {
                                addPartie(subPath, subPath.startBestWayPointId);
                            }
                            if (subPath.getEndBestWayPointId() != 0) {
                                addPartie(subPath, subPath.endBestWayPointId);
                            }
                        }

                        //link subpath
                        ArrayList<Long> startSubPaths = new ArrayList<>();
                        ArrayList<Long> endSubPaths = new ArrayList<>();
                        // Linking compares only subpaths of the same way. On a slope, the subpath
                        // ending at a shared point precedes the one starting there; on a lift, the
                        // order is reversed.
                        for (Partie wayNode1 : subPartii) {
                            for (Partie wayNode2 : subPartii) {
                                if (wayNode2 == wayNode1) continue;
                                if (wayNode1.startBestWayPointId != 0 && wayNode1.startBestWayPointId == wayNode2.endBestWayPointId) {
                                    if (wayNode2.isLift()) {
                                        wayNode1.nextPaths.add(wayNode2);
                                        wayNode2.previousPaths.add(wayNode1);
                                    } else {
                                        wayNode2.nextPaths.add(wayNode1);
                                        wayNode1.previousPaths.add(wayNode2);
                                    }
                                } else if (wayNode1.endBestWayPointId != 0 && wayNode1.endBestWayPointId == wayNode2.startBestWayPointId) {
                                    if (wayNode2.isLift()) {
                                        wayNode2.nextPaths.add(wayNode1);
                                        wayNode1.previousPaths.add(wayNode2);
                                    } else {
                                        wayNode1.nextPaths.add(wayNode2);
                                        wayNode2.previousPaths.add(wayNode1);
                                    }
                                }
                            }
                        }

                        // With slope subpaths A from 1 to 5 and B from 5 to 9, A has no
                        // predecessor and contributes start 1, while B has no successor and
                        // contributes end 9, so the way spans 1 to 9.
                        for (Partie item : subPartii) {
                            if (item.previousPaths.size() == 0) {
                                if (item.startBestWayPointId == 0) {
                                    Logger.debug("Warning : %s has not start point", item.name);
                                } else {
                                    startSubPaths.add(item.startBestWayPointId);
                                }
                            }

                            if (item.nextPaths.size() == 0) {
                                if (item.endBestWayPointId == 0) {
                                    Logger.debug("Warning : %s has not end point", item.name);
                                    continue;
                                }
                                endSubPaths.add(item.endBestWayPointId);
                            }
                        }
                        partie.subpartii = subPartii;
                        // When several candidates exist, the first subpath in list order wins;
                        // with none, the id is 0.
                        partie.endBestWayPointId = endSubPaths.size() > 0 ? endSubPaths.get(0) : 0;
                        partie.startBestWayPointId = startSubPaths.size() > 0 ? startSubPaths.get(0) : 0;
                        partie.color = wayRepresentation.getColor();
                        // A way with no derived end point is still indexed by uuid but left out of
                        // partii, so the nearest-point search never sees it.
                        if (partie.getEndBestWayPointId() != 0) {
                            partii.add(partie);
                        }
                        pathIdToPath.put(String.valueOf(partie.uuid), partie);
                    }
                }
            }
            this.pathIdToPath = pathIdToPath;
            this.subPathIdToSubPath = subPathIdToSubPath;
            this.partii = partii;
        }

        // Also reached on cached calls, so the flag is cleared however parse returns.
        parsingRunning = false;
        Logger.debug("parsing done in " + (System.currentTimeMillis() - startTime) + " ms");
        return partii;
    }

    /**
     * Appends to the list for the given point id, creating it on first use; the put stores that
     * same list again.
     */
    private void addPartie(Partie partie, long startBestWayPointId) {
        List<Partie> list = bestwayPointIdToPath.get(startBestWayPointId);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(partie);
        bestwayPointIdToPath.put(startBestWayPointId, list);
    }

    /**
     * Searches only the ways in partii and their subpaths; partii is null until parse has run.
     */
    public GPSPoint getNearestPoint(Location myLocation) {
        return nearestGPSPoint(myLocation, partii, MIN_GPS_LOCATION_FILTER);
    }

    /**
     * Get nearestgpspoint to the user location
     *
     * @param location : users location
     */
    private GPSPoint nearestGPSPoint(Location location, ArrayList<Partie> pathwayNodes, float distanceMin) {
        // One mutable object carries the threshold, the best point and the smallest distance
        // across every nearestPointFrom call.
        BWNearestPoint bwNearestPoint = new BWNearestPoint();
        bwNearestPoint.distMin = distanceMin;
        bwNearestPoint.closestDist = Float.MAX_VALUE;

        //find nearestCheckPoint
        for (Partie pathwayNode : pathwayNodes) {

            // parse never assigns gpsPoints on a whole way, so this call finds nothing there; the
            // points are read from subpartii below.
            if (nearestPointFrom(location, pathwayNode, bwNearestPoint))
                break;

            for (Partie pathwayNode2 : pathwayNode.subpartii) {
                // This break only leaves the loop over one way's subpaths, so the outer loop goes
                // on with the next way.
                if (nearestPointFrom(location, pathwayNode2, bwNearestPoint))
                    break;
            }
        }
        Logger.debug("nearestPoint closestDist " + bwNearestPoint.closestDist);
        Logger.debug("nearestPoint minPoint " + bwNearestPoint.minPoint);

        // Null when no located GPS point lies within 500 metres.
        return bwNearestPoint.minPoint;
    }

    private boolean nearestPointFrom(Location location, Partie subPath, BWNearestPoint bwNearestPoint) {
        if (subPath.gpsPoints != null) {
            for (GPSPoint gpsPoint : subPath.gpsPoints) {
                // A GPS point without a location is left out of the search.
                if (gpsPoint.location == null) {
                    continue;
                }
                float dist = location.distanceTo(gpsPoint.location);
                // Lowers closestDist only when this point is nearer than every point seen so far.
                if (bwNearestPoint.closestDist > (dist)) {
                    bwNearestPoint.closestDist = dist;
                }

                // Trace with threshold 500: a point at 800 m is ignored, a point at 300 m becomes
                // minPoint with distMin 300, and a later point at 400 m leaves closestDist at 300
                // and changes nothing.
                if (bwNearestPoint.closestDist < bwNearestPoint.distMin) {
                    bwNearestPoint.distMin = dist;
                    bwNearestPoint.minPoint = gpsPoint;
                }

                // Once a point within 10 metres is held, the rest of this subpath is skipped.
                if (bwNearestPoint.distMin < 10 && bwNearestPoint.minPoint != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Throws before the first parse, because this map is created there.
     */
    public Partie getSubPathById(String subpathId) {
        return subPathIdToSubPath.get(subpathId);
    }

    public Partie getSubPartieByStartOrEndPointId(long bestWayPointId) {
        List<Partie> list = bestwayPointIdToPath.get(bestWayPointId);
        if (list != null && list.size() > 0) {
            // Returns the subpath registered last for this point id, which is the latest one in
            // parse order.
            return list.get(list.size() - 1);
        }
        return null;
    }

    /**
     * Search state for nearestGPSPoint: the best point so far, the current acceptance threshold
     * and the smallest distance seen.
     */
    private static class BWNearestPoint {
        private GPSPoint minPoint;
        private float distMin;
        private float closestDist;
    }
}
