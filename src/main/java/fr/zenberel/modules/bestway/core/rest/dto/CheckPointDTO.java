package fr.zenberel.modules.bestway.core.rest.dto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One check point of a route: the time it is reached (minutes since midnight), its route point,
 * the minutes spent on the track taken from there and that track (a sub-path id).
 */
@Root(name = "checkPoint")
public class CheckPointDTO {
    /**
     * Each element is required by default in Simple XML, so a check point missing one fails to
     * read.
     */
    @Element
    private int hour;
    @Element
    private int node;
    @Element
    private float time;
    @Element
    private int track;

    /**
     * Minutes since midnight. For example, 615 is 10:15.
     */
    public int getHour() {
        return hour;
    }

    public int getNode() {
        return node;
    }

    /**
     * Minutes on the track taken from this point. It is a float, so fractions of a minute are
     * kept.
     */
    public float getTime() {
        return time;
    }

    public int getTrack() {
        return track;
    }
}
