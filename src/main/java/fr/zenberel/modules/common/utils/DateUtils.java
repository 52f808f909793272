package fr.zenberel.modules.common.utils;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;

/**
 * Dates in the short styles of the device's locale.
 */
public class DateUtils {

    public static String formatShortTime(DateTime dateTime) {
        return DateTimeFormat.shortTime().print(dateTime);
    }

    /**
     * An empty text for no date.
     */
    public static String formatShortDate(DateTime dateTime) {
        return dateTime == null ? "" : DateTimeFormat.shortDate().print(dateTime);
    }

    public static String formatShortDateTime(DateTime dateTime) {
        return DateTimeFormat.shortDateTime().print(dateTime);
    }

    /**
     * For example 9000 s gives "2h30".
     */
    public static String formatDurationHourMinutes(int seconds) {
        // Integer division drops the leftover seconds, so 3599 s gives "0h59".
        int minutes = seconds / 60;
        // Locale.ROOT keeps ASCII digits whatever the device language; minutes are padded to two
        // digits.
        return String.format(Locale.ROOT, "%dh%02d", minutes / 60, minutes % 60);
    }

    /**
     * Such as "5 minutes ago".
     */
    public static String formatTimeAgo(Context context, DateTime dateTime) {
        // Measured against the current clock, with minutes as the finest unit shown.
        return android.text.format.DateUtils.getRelativeTimeSpanString(dateTime.getMillis(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
