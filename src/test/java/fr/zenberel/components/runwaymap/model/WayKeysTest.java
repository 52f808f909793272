/*
 * Checks EnumUtils.fromKey, which turns the service's string keys into enum constants. A known key
 * gives its constant and an unknown one gives the default passed in. A null key with no default
 * gives null, and the empty key gives SlopeLevel.EMPTY. A constant's label resource then resolves
 * to its English text.
 */
package fr.zenberel.components.runwaymap.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import fr.zenberel.modules.common.utils.EnumUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WayKeysTest {

    @Test
    public void keysFromTheServiceMapToTheirEnumsAndLabels() {
        Context context = RuntimeEnvironment.getApplication();
        WayState state = EnumUtils.fromKey(WayState.values(), "HP", WayState.NONE);
        assertEquals(WayState.OUT_OF_PERIOD, state);
        assertEquals(WayState.NONE, EnumUtils.fromKey(WayState.values(), "??", WayState.NONE));
        assertNull(EnumUtils.fromKey(LiftType.values(), null));
        assertEquals(SlopeLevel.EMPTY, EnumUtils.fromKey(SlopeLevel.values(), ""));
        assertEquals("Chairlift", context.getString(EnumUtils.fromKey(LiftType.values(), "TS").getLabelRes()));
    }
}
