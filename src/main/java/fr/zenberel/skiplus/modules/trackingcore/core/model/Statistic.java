/*
 * Maps one user's day to a row through ORMLite annotations. TrackingDBHelper finds rows by the
 * user and date columns whose names are held in the constants, and sorts days with getDate. The
 * sync service reads sent and the lazy trackings collection, then writes sent back through
 * updateStatistic.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.LocalDate;

/**
 * The numbers of one user's day of skiing, with the track files recorded that day. Distance is in
 * meters, speed in meters per second, drop (denivele) and altitude in meters.
 */
@DatabaseTable
public class Statistic {

    /**
     * These column names are the keys that TrackingDBHelper passes to queryForFieldValuesArgs, so
     * renaming one changes both the table and those queries.
     */
    public static final String USER = "user_id";
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String SENT = "sent";

    /**
     * Is 0 until addStatistic stores the row and the ORM fills in the generated value.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Without auto refresh, a statistic read from the database holds a User whose id alone is set.
     */
    @DatabaseField(foreign = true, columnName = USER)
    private User user;

    @DatabaseField(columnName = YEAR)
    private int year;

    /**
     * Is read as 1 to 12 by getDate, which builds a Joda LocalDate.
     */
    @DatabaseField(columnName = MONTH)
    private int month;

    @DatabaseField(columnName = DAY)
    private int day;

    @DatabaseField
    private double denivele;

    @DatabaseField
    private float distance;

    @DatabaseField
    private double maxAltitude;

    @DatabaseField
    private float maxSpeed;

    @DatabaseField
    private int nbDown;

    /**
     * Seconds of tracking.
     */
    @DatabaseField
    private int duration;

    @DatabaseField
    private int pointsDenivele;

    @DatabaseField
    private int pointsBadges;

    /**
     * False while the server does not have the latest numbers.
     */
    @DatabaseField(columnName = SENT)
    private boolean sent;

    /**
     * Auto refresh loads the station's own row with the statistic, so getStation returns filled
     * fields.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Station station;

    /**
     * The collection is lazy: each iteration opens a database cursor. This is why the sync service
     * copies it before uploading.
     */
    @ForeignCollectionField
    private ForeignCollection<TrackingFile> trackings;

    public void setUser(User user) {
        this.user = user;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Throws for a field out of range, such as month 13. getStatistics sorts with this, so one bad
     * row makes the whole list fail.
     */
    public LocalDate getDate() {
        return new LocalDate(year, month, day);
    }

    public double getDenivele() {
        return denivele;
    }

    public void setDenivele(double denivele) {
        this.denivele = denivele;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getNbDown() {
        return nbDown;
    }

    public void setNbDown(int nbDown) {
        this.nbDown = nbDown;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPointsDenivele() {
        return pointsDenivele;
    }

    public void setPointsDenivele(int pointsDenivele) {
        this.pointsDenivele = pointsDenivele;
    }

    public int getPointsBadges() {
        return pointsBadges;
    }

    public void setPointsBadges(int pointsBadges) {
        this.pointsBadges = pointsBadges;
    }

    public boolean isSent() {
        return sent;
    }

    /**
     * Changes only this object; updateStatistic writes it to the database.
     */
    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    /**
     * Filled by the ORM on a statistic read from the database; adding to it stores the file.
     */
    public ForeignCollection<TrackingFile> getTrackings() {
        return trackings;
    }
}
