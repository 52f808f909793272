package fr.zenberel.modules.applicationlink;

import static fr.zenberel.stubs.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.common.model.item.ThirdPartyApplication;
import fr.zenberel.stubs.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleApplicationLinkFactoryTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    /**
     * Builds a fresh MainActivity_ through Screens.launch(10) on each call and returns the first
     * intent it started, or null if it started none.
     */
    private static Intent openShopEntry() {
        MainActivity_ activity = launch(10).get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theEntryLaunchesTheInstalledAppElseOpensItsStorePage() {
        assertEquals("market://details?id=fr.zenberel.skipass", openShopEntry().getData().toString());

        Application app = RuntimeEnvironment.getApplication();
        ComponentName shop = new ComponentName("fr.zenberel.skipass", "fr.zenberel.skipass.ShopActivity");
        // Registering the activity and a launcher filter makes the package look installed with a
        // launch entry, so the second call takes the other branch.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shop);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shop, launcher);

        Intent launch = openShopEntry();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(shop, launch.getComponent());
    }

    @Test
    public void anIntentEntryNamingOnlyItsPackageLaunchesIt() {
        MainActivity_ activity = launch(0).get();
        new ModuleApplicationLinkFactory().startModule(activity,
                new ThirdPartyApplication("intent:#Intent;action=android.intent.action.MAIN;package=fr.zenberel.skipass;end"), null);

        // getNextStartedActivity removes the intent from the shadow's queue, so it is read only
        // after startModule has run.
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals("fr.zenberel.skipass", launch.getPackage());
    }
}
