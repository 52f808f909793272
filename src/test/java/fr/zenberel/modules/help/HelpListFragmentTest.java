/*
 * Robolectric test of the help screen's phone list: it fakes a network location fix, launches the
 * app on source 11 against the content server, then reads the row names in display order. It
 * finishes by tapping one row and checking the dial intent that follows.
 */
package fr.zenberel.modules.help;

import static fr.zenberel.stubs.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.stubs.ContentServerRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpListFragmentTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void numbersSortNearestFirstAndATapDials() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the app may read the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // next to the medical centre, GPS off: the network fix is the last known location
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(system).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.3098);
        here.setLongitude(6.5702);
        // Stamped with the current time, so the fix is a recent one.
        here.setTime(System.currentTimeMillis());
        shadowOf(system).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        MainActivity_ activity = launch(11).get();
        // Runs the main-looper work queued by the launch, so the list is bound before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The first row shows the device latitude, proving the fix reached the screen.
        assertEquals("45.3098", ((TextView) list.getChildAt(0).findViewById(R.id.latitude)).getText().toString());
        List<String> names = new ArrayList<>();
        View ambulance = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            // Rows with no name view are left out of the names.
            if (name != null) {
                names.add(name.getText().toString());
                if (name.getText().toString().equals("Medical centre")) {
                    ambulance = list.getChildAt(i);
                }
            }
        }
        // the number without a position keeps the top
        assertEquals(Arrays.asList("European emergency number", "Medical centre", "Tourist office", "Ski patrol"), names);

        // Tapping the medical centre row must start a dial intent, not place a call.
        ambulance.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number travels as the scheme-specific part of the intent data.
        assertEquals("+33 4 79 00 10 02", dial.getData().getSchemeSpecificPart());
    }
}
