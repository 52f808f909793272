package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SkiPlus settings kept on the device: the zone synced and, per kind of data, the time (seconds)
 * of the last sync, so the next one asks only for what changed since; 0 asks for everything.
 */
public class ConfigHelper {

    private static final String TIMESTAMP_BADGE = "timestampBadge";
    private static final String TIMESTAMP_CHALLENGE = "timestampChallenge";
    private static final String TIMESTAMP_STATION = "timestampStation";
    private static final String ZONE_ID = "zoneId";

    private final SharedPreferences preferences;

    /**
     * Every helper reads and writes the same "skiplus_config" preferences, so all instances see
     * the same values.
     */
    private ConfigHelper(Context context) {
        preferences = context.getSharedPreferences("skiplus_config", Context.MODE_PRIVATE);
    }

    /**
     * A new helper on each call; it holds no state of its own.
     */
    public static ConfigHelper getInstance(Context context) {
        return new ConfigHelper(context);
    }

    public long getTimestampForBadge() {
        return preferences.getLong(TIMESTAMP_BADGE, 0);
    }

    public void setTimestampForBadge(long timestamp) {
        // apply writes to disk later, but the new value can be read from the preferences at once.
        preferences.edit().putLong(TIMESTAMP_BADGE, timestamp).apply();
    }

    public long getTimestampForChallenge() {
        return preferences.getLong(TIMESTAMP_CHALLENGE, 0);
    }

    public void setTimestampForChallenge(long timestamp) {
        preferences.edit().putLong(TIMESTAMP_CHALLENGE, timestamp).apply();
    }

    public long getTimestampForStation() {
        return preferences.getLong(TIMESTAMP_STATION, 0);
    }

    public void setTimestampForStation(long timestamp) {
        preferences.edit().putLong(TIMESTAMP_STATION, timestamp).apply();
    }

    /**
     * The next sync fetches badges, challenges and stations in full.
     */
    public void resetTimestamps() {
        // One edit, so the three timestamps are reset together.
        preferences.edit().putLong(TIMESTAMP_BADGE, 0).putLong(TIMESTAMP_CHALLENGE, 0).putLong(TIMESTAMP_STATION, 0).apply();
    }

    public int getZoneId() {
        // 0 when no zone has been saved.
        return preferences.getInt(ZONE_ID, 0);
    }

    public void setZoneId(int zoneId) {
        preferences.edit().putInt(ZONE_ID, zoneId).apply();
    }
}
