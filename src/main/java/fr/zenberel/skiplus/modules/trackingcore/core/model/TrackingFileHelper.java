/*
 * Stores each tracking as a GPX file in the app's private files directory under "skiplus_tracks",
 * named by its start second. writeTrackingFile rewrites the whole file from the Tracking each
 * time, and getFile finds the same path from the start time stored in a TrackingFile row.
 * removeAll deletes every file in the directory.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The track files, as GPX, one per tracking, named after its start time.
 */
public class TrackingFileHelper {

    private static File getDirectory(Context context) {
        return new File(context.getFilesDir(), "skiplus_tracks");
    }

    /**
     * The file of the tracking started at date (seconds).
     */
    public static File getFile(Context context, long date) {
        // For example, date 1000 gives skiplus_tracks/1000.gpx.
        return new File(getDirectory(context), date + ".gpx");
    }

    /**
     * Writes the whole track again, so the file grows as the tracking goes on.
     */
    public static File writeTrackingFile(Context context, Tracking tracking) throws IOException {
        File file = getFile(context, tracking.getTimestamp());
        // Creates the directory on the first write. An existing directory is left as it is.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates the file, and try-with-resources closes the writer even when
        // a write fails.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // The track's name element holds the station id.
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"SkiPlus\">\n<trk><name>"
                    + tracking.getIdStation() + "</name><trkseg>\n");
            for (TrackingPosition position : tracking.getTrack()) {
                // Locale.US keeps a dot as the decimal separator whatever the device locale. Time
                // is in seconds and becomes milliseconds for Joda, so 90 becomes 90000, printed as
                // an ISO 8601 instant in UTC.
                out.write(String.format(Locale.US, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele><time>%s</time>"
                                + "<extensions><speed>%.2f</speed></extensions></trkpt>\n",
                        position.getLatitude(), position.getLongitude(), position.getAltitude(),
                        new DateTime(position.getTime() * 1000, DateTimeZone.UTC), position.getSpeed()));
            }
            out.write("</trkseg></trk>\n</gpx>\n");
        }
        return file;
    }

    public static void removeAll(Context context) {
        // listFiles returns null when the directory does not exist yet, which is the case before
        // any track has been written.
        File[] files = getDirectory(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
