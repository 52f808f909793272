/*
 * Robolectric test of a sort built from CollectionUtils: a distance comparator from a location,
 * compounded with an alphabetical ordering that breaks ties. It also checks LocationUtils.distance
 * on a known step of latitude.
 */
package fr.zenberel.modules.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionUtilsTest {

    /**
     * A place whose longitude is fixed at 6, so its distance from the test location depends on
     * latitude alone.
     */
    private static class App implements CollectionUtils.Place {
        final String name;
        final double latitude;

        App(String name, double latitude) {
            this.name = name;
            this.latitude = latitude;
        }

        public String getName() {
            return name;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return 6;
        }
    }

    private static List<String> sortedNames(Location location, App... apps) {
        List<App> list = new ArrayList<>(Arrays.asList(apps));
        // compound consults the alphabetical ordering only where the distance comparator finds two
        // places equal.
        Collections.sort(list, CollectionUtils.getDistanceComparator(location).compound(CollectionUtils.getOrderingByAlpha()));
        List<String> names = new ArrayList<>();
        for (App app : list) {
            names.add(app.name);
        }
        return names;
    }

    @Test
    public void appsSortNearestFirstThenByNameIgnoringCaseAndAccents() {
        // 0.01 degree of latitude is about 1.1 km
        float metres = LocationUtils.distance(45, 6, 45.01, 6);
        assertTrue(metres > 1100 && metres < 1125);

        Location here = new Location("");
        here.setLatitude(45);
        here.setLongitude(6);
        App far = new App("Aravis", 45.1);
        App fort = new App("fort", 45.01);
        App ecrins = new App("Écrins", 45.01);
        App dome = new App("Dome", 45.01);
        // Dome, Écrins and fort all sit at 45.01 and tie on distance, so names decide, with É
        // sorting as E and lower-case f after it; Aravis, at 45.1 and about 11 km off, comes last.
        assertEquals(Arrays.asList("Dome", "Écrins", "fort", "Aravis"), sortedNames(here, far, fort, ecrins, dome));
        // Without a location the names alone decide.
        assertEquals(Arrays.asList("Aravis", "Dome", "Écrins", "fort"), sortedNames(null, far, fort, ecrins, dome));
    }
}
