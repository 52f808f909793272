package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A track file written by the tracking service, named after its start time (see
 * TrackingFileHelper), and whether the server has it.
 */
@DatabaseTable
public class TrackingFile {

    /**
     * Column name of the sent flag.
     */
    public static final String SENT = "sent";

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The tracking's start, in seconds.
     */
    @DatabaseField
    private long date;

    @DatabaseField(columnName = SENT)
    private boolean sent;

    @DatabaseField
    private boolean analyzed;

    /**
     * Reading a file reads its statistic, and through it the statistic's station.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Statistic statistic;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setAnalyzed(boolean analyzed) {
        this.analyzed = analyzed;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }
}
