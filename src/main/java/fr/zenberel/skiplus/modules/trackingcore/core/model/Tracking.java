package fr.zenberel.skiplus.modules.trackingcore.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One tracking session: where it is, when it started (seconds) and the positions recorded.
 */
public class Tracking {

    private int idStation;
    /**
     * Also names the track file, so two trackings started in the same second share one file.
     */
    private long timestamp;
    /**
     * Never null; positions are added to this list directly.
     */
    private final List<TrackingPosition> track = new ArrayList<>();

    public int getIdStation() {
        return idStation;
    }

    public void setIdStation(int idStation) {
        this.idStation = idStation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<TrackingPosition> getTrack() {
        return track;
    }
}
