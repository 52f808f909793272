/*
 * Walks the app directory screen opened by Screens.launch(13) through four steps: the first list
 * order, the search filter, marking a favourite, and opening an entry whose package is not
 * installed. idle(10) follows each action so the list and the favourites menu have updated before
 * their rows are read through rowNames.
 */
package fr.zenberel.modules.appswitch;

import static fr.zenberel.stubs.Screens.idle;
import static fr.zenberel.stubs.Screens.launch;
import static fr.zenberel.stubs.Screens.rowNames;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.stubs.ContentServerRule;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSwitchFragmentTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void theDirectoryListsSearchesFavoursAndOpensAnApp() {
        MainActivity_ activity = launch(13).get();
        idle(10);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // without a location, by name; the app shown only to searches is left out
        assertEquals(Arrays.asList("Les Aiguilles", "Val des Écrins"), rowNames(list));
        // This test grants no location permission, so the permissions view stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissions).getVisibility());

        ((EditText) activity.findViewById(R.id.search)).setText("CHARV");
        idle(10);
        assertEquals(Collections.singletonList("Mont Charvin"), rowNames(list));

        list.getChildAt(0).findViewById(R.id.favorite).performClick();
        idle(10);
        // The favourite is stored by app id through ConfigLoaderManager. It also shows up in the
        // horizontal menu, which becomes visible once it has an entry.
        assertEquals(Collections.singletonList(103), ConfigLoaderManager.getFavoriteAppIds());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalMenuContainer).getVisibility());
        assertEquals(Collections.singletonList("Mont Charvin"), rowNames(activity.findViewById(R.id.lp_appswitch_menu_items)));

        // not installed here: its store page opens
        list.getChildAt(0).performClick();
        idle(10);
        assertEquals("market://details?id=fr.zenberel.montcharvin", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
