/*
 * Drives the home screen against the content server the rule runs. It checks that the widget area
 * and bottom bar have as many children as the loaded Config asks for. It then clicks bar entries
 * and presses back, checking which screen fills the container and which bar entry is selected. The
 * main looper is idled after each click or back press because fragment changes only take effect
 * once their posted work runs.
 */
package fr.zenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.lifts.ui.PRLFragment;
import fr.zenberel.stubs.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void theHomeShowsTheConfiguredWidgetsAndBarAndATapOpensTheEntry() {
        // setup() takes the activity through create, start and resume, so the views looked up
        // below already exist.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ activity = controller.get();
        ViewGroup widgets = activity.findViewById(R.id.widgets);
        ViewGroup bar = activity.findViewById(R.id.bottomBar);
        assertEquals(Config.getInstance().getWidgets().size(), widgets.getChildCount());
        assertEquals(Config.getInstance().getBottomBar().getIconNumber(), bar.getChildCount());
        assertEquals("Lifts", ((TextView) bar.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // Each bar item is a ViewGroup whose first child is the clickable icon. These references
        // are taken once and reused after the back presses, so the same views are checked
        // throughout.
        View lifts = ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
        View weather = ((ViewGroup) bar.getChildAt(2)).getChildAt(0);
        lifts.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PRLFragment);
        // The home view is hidden with GONE rather than removed while an entry is in front, and it
        // is shown again after the last back press.
        assertEquals(View.GONE, activity.findViewById(R.id.home).getVisibility());
        weather.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(weather.isSelected());

        // the bar's selection follows the screen in front, none at home
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lifts.isSelected());
        assertFalse(weather.isSelected());
        // The second back press empties the stack, returning to home.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home).getVisibility());
        assertFalse(lifts.isSelected());
        // Ends the lifecycle in order before the next test.
        controller.pause().stop().destroy();
    }
}
