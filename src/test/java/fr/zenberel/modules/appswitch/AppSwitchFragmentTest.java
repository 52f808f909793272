package fr.zenberel.modules.appswitch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.stubs.ContentServerRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSwitchFragmentTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    private static List<String> names(ViewGroup rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theDirectoryListsSearchesFavoursAndOpensAnApp() throws InterruptedException {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity_.class).putExtra(MainActivity_.SOURCE_ID_EXTRA, 13L)).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // without a location, by name; the app shown only to searches is left out
        assertEquals(Arrays.asList("Les Aiguilles", "Val des Écrins"), names(list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissions).getVisibility());

        ((EditText) activity.findViewById(R.id.search)).setText("CHARV");
        idle();
        assertEquals(Collections.singletonList("Mont Charvin"), names(list));

        list.getChildAt(0).findViewById(R.id.favorite).performClick();
        idle();
        assertEquals(Collections.singletonList(103), ConfigLoaderManager.getFavoriteAppIds());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalMenuContainer).getVisibility());
        assertEquals(Collections.singletonList("Mont Charvin"), names(activity.findViewById(R.id.lp_appswitch_menu_items)));

        // not installed here: its store page opens
        list.getChildAt(0).performClick();
        idle();
        assertEquals("market://details?id=fr.zenberel.montcharvin", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
