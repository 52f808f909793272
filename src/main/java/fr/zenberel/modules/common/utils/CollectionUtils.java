/*
 * Null-tolerant emptiness checks for collections, plus two Guava orderings over named places with
 * coordinates: one by distance from a given location, one by name.
 */
package fr.zenberel.modules.common.utils;

import android.location.Location;

import com.google.common.collect.Ordering;

import java.util.Collection;

public class CollectionUtils {

    /**
     * What the orderings below sort: a named place.
     */
    public interface Place {
        String getName();

        double getLatitude();

        double getLongitude();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean hasItems(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Nearest first; without a location every place ranks equal.
     */
    public static Ordering<Place> getDistanceComparator(final Location location) {
        // Each comparison computes both places' distances from the captured location and compares
        // them naturally; with a null location every key is 0f, so every pair compares equal.
        return Ordering.natural().onResultOf(place -> location == null ? 0f
                : LocationUtils.distance(location.getLatitude(), location.getLongitude(), place.getLatitude(), place.getLongitude()));
    }

    public static Ordering<Place> getOrderingByAlpha() {
        return Ordering.from((a, b) -> StringUtils.compare(a.getName(), b.getName()));
    }
}
