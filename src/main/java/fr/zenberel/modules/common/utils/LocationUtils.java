/*
 * Measures the distance between two latitude/longitude pairs; Location.distanceBetween writes it
 * into slot 0 of the one-slot array.
 */
package fr.zenberel.modules.common.utils;

import android.location.Location;

public class LocationUtils {

    /**
     * Distance in metres between two points.
     */
    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
