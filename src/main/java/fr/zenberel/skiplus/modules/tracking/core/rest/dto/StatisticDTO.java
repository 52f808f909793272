/*
 * Server form of one day of a user; copyTo writes all of its numbers, points included, into a
 * local Statistic with the given station and marks it sent.
 */
package fr.zenberel.skiplus.modules.tracking.core.rest.dto;

import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;

/**
 * A day of the user as the SkiPlus server has it.
 */
public class StatisticDTO {

    private int year;
    private int month;
    private int day;
    private float distance;
    private double denivele;
    private float maxSpeed;
    private double maxAltitude;
    private int nbDown;
    private int duration;
    /**
     * Points are only received, never sent: sendStatistic posts none of them.
     */
    private int pointsDenivele;
    private int pointsBadges;
    private int station;

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getStation() {
        return station;
    }

    /**
     * Gives the statistic the server's numbers; it is then in step with the server.
     */
    public void copyTo(Statistic statistic, Station station) {
        // The station is passed in because the caller looks it up from the id that getStation
        // gives.
        statistic.setYear(year);
        statistic.setMonth(month);
        statistic.setDay(day);
        statistic.setDistance(distance);
        statistic.setDenivele(denivele);
        statistic.setMaxSpeed(maxSpeed);
        statistic.setMaxAltitude(maxAltitude);
        statistic.setNbDown(nbDown);
        statistic.setDuration(duration);
        statistic.setPointsDenivele(pointsDenivele);
        statistic.setPointsBadges(pointsBadges);
        statistic.setStation(station);
        // Marked sent, so TrackingDBService overwrites this day on the next sync; a day that is
        // not marked sent keeps its local numbers.
        statistic.setSent(true);
    }
}
