package fr.zenberel.modules.bestway.core.model;

/**
 * The summary row of a route: where and when it starts and ends.
 */
public class StepTripHeader {
    public final String startPoint;
    public final String endPoint;
    public final String startTime;
    public final String endTime;

    /**
     * All four are fixed at construction. The times are text as shown and are not parsed.
     */
    public StepTripHeader(String startPoint, String endPoint, String startTime, String endTime) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
