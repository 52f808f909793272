/*
 * Robolectric tests of the SkiPlus module (source 9) against the content server. They cover the
 * first-start e-mail and terms dialogs, a stored user who accepts the terms, reading and then
 * declining the terms, sign-in with the server down followed by retry, the screen behind each
 * dashboard row, the home banner's figures, logout wiping the user's data and files, and a
 * dashboard limited to some categories. The tests launch the app with SkiPlusApp.start or signIn
 * and then poll with waitFor until texts or dialogs appear. waitForDialog is given the dialog
 * already seen, or null at first, and returns the next one shown. The expected figures are sums
 * over Claire's two days that the server returns.
 */
package fr.zenberel.modules.skiplus;

import static fr.zenberel.modules.skiplus.SkiPlusApp.CLAIRE;
import static fr.zenberel.modules.skiplus.SkiPlusApp.signIn;
import static fr.zenberel.modules.skiplus.SkiPlusApp.start;
import static fr.zenberel.stubs.Screens.find;
import static fr.zenberel.stubs.Screens.tapRow;
import static fr.zenberel.stubs.Screens.texts;
import static fr.zenberel.stubs.Screens.tick;
import static fr.zenberel.stubs.Screens.waitFor;
import static fr.zenberel.stubs.Screens.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.login.core.model.Profile;
import fr.zenberel.skiplus.modules.activity.ui.adapter.ActivityRecyclerAdapter.Category;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityFragment_;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Tracking;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.stubs.ContentServer;
import fr.zenberel.stubs.ContentServerRule;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class SkiPlusTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    @Test
    public void firstStartAsksTheEmailThenTheTermsAndShowsTheSyncedDashboard() {
        MainActivity_ activity = start(9);
        AlertDialog emailDialog = waitForDialog(null);
        EditText email = find(emailDialog.getWindow().getDecorView(), EditText.class).get(0);
        email.setText("not an e-mail");
        // A malformed address opens a separate error dialog; dismissing it leaves the e-mail
        // dialog open for another try.
        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog invalid = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(invalid.getWindow().getDecorView()).contains("Enter a valid e-mail address."));
        invalid.dismiss();
        assertTrue(emailDialog.isShowing());
        email.setText(CLAIRE);
        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The invalid-address dialog was the last one seen, so the next dialog shown is the terms.
        AlertDialog terms = waitForDialog(invalid);
        List<String> termsTexts = texts(terms.getWindow().getDecorView());
        assertTrue(termsTexts.toString(), termsTexts.contains("To use SkiPlus, accept its terms of use."));

        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View dashboard = activity.findViewById(fr.zenberel.app.R.id.container);
        waitFor(() -> texts(dashboard).contains("Days"));
        // Claire's two synced days: 23.5 + 18.2 km, 4200 + 3100 m of drop, 11 + 8 runs, top speed 19.5 m/s
        List<String> shown = texts(dashboard);
        // The top speed of 19.5 m/s × 3.6 = 70.2 km/h is shown as "70 km/h".
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Early bird", "2 / 5 badges", "41.7 km", "7300 m",
                "19", "70 km/h", "2750 m")));
        // points 42 + 20 + 31, 2 days, 3 badges, 2nd of the ranking, 2 photos, 1 video
        assertEquals(Arrays.asList("Points", "93", "Days", "2", "Challenges", "3", "Ranking", "2", "Photos", "2",
                "Videos", "1", "My friends", "Start tracking"), shown.subList(shown.indexOf("Points"), shown.size()));
        assertEquals("SkiPlus", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aStoredUserAcceptingTheTermsGetsTheDashboard() {
        // Claire is the stored user here, but her account has not accepted the terms
        MainActivity_ home = start(0);
        // The profile, a user with id 1 and the current-user id are all stored before SkiPlus
        // opens, so no e-mail dialog appears and the first dialog is the terms.
        LoginManager login = new LoginManager();
        Profile profile = login.loadProfile();
        profile.setEmail(CLAIRE);
        login.saveProfile(profile);
        User claire = new User();
        claire.setId(1);
        claire.setEmail(CLAIRE);
        TrackingDBHelper.getInstance(home).addUser(claire);
        UserHelper.setCurrentUserId(1, home);

        MainActivity_ activity = start(9);
        waitForDialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(activity.findViewById(fr.zenberel.app.R.id.container)).contains("Days"));
    }

    @Test
    public void readingTheTermsShowsThemAndDecliningLeavesTheModule() {
        MainActivity_ activity = start(9);
        AlertDialog emailDialog = waitForDialog(null);
        find(emailDialog.getWindow().getDecorView(), EditText.class).get(0).setText(CLAIRE);
        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog terms = waitForDialog(emailDialog);

        // The neutral button opens the full terms as a screen of its own.
        terms.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        tick();
        assertEquals("SkiPlus terms of use", activity.getSupportActionBar().getTitle());
        assertTrue(texts(activity.findViewById(fr.zenberel.app.R.id.container)).get(0).startsWith("SkiPlus records your days"));
        // Going back from the terms screen shows the terms dialog again.
        activity.onBackPressed();
        terms = waitForDialog(terms);
        terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        tick();

        // Declining empties the back stack, returns to home and keeps no current user.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(fr.zenberel.app.R.id.home).getVisibility());
        assertFalse(UserHelper.hasCurrentUser(activity));
    }

    @Test
    public void signInWithTheServerDownShowsTheErrorAndRetrySignsIn() throws Exception {
        // Everything up to the last colon is removed, so a root URL ending in ":8123" yields 8123.
        int port = Integer.parseInt(contentServer.server().getRootUrl().replaceAll(".*:", ""));
        contentServer.server().stop();
        MainActivity_ activity = start(9);
        AlertDialog emailDialog = waitForDialog(null);
        find(emailDialog.getWindow().getDecorView(), EditText.class).get(0).setText(CLAIRE);
        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View screen = activity.findViewById(fr.zenberel.app.R.id.container);
        waitFor(() -> texts(screen).containsAll(Arrays.asList(activity.getString(fr.zenberel.modules.common.R.string.lp_common_error), "Retry")));

        // Restarted on the same port, so the server URL the app already uses answers again.
        ContentServer back = new ContentServer(port).start();
        try {
            activity.findViewById(R.id.retry_button).performClick();
            // After retry, the next dialog after the e-mail dialog is the terms.
            waitForDialog(emailDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> texts(screen).contains("Days"));
        } finally {
            // Stopped even when an assertion fails.
            back.stop();
        }
    }

    @Test
    public void eachDashboardRowOpensItsScreenWithItsData() {
        MainActivity_ activity = signIn(CLAIRE);
        View screen = activity.findViewById(fr.zenberel.app.R.id.container);
        // Each row lists the label to tap, the title the screen must show, and texts that must
        // each begin a shown text.
        String[][] rows = {
                {"Points", "Points", "Jan 5, 2025", "31", "Jan 4, 2025", "62"},
                {"Days", "Days", "Jan 5, 2025", "18.2 km", "3100 m", "Jan 4, 2025", "23.5 km", "4200 m"},
                {"Challenges", "Challenges", "Early bird", "2 / 5 badges", "Summit hunter", "0 / 3 badges", "Marathon", "1 / 4 badges"},
                {"Early bird", "Challenges", "Early bird"},
                {"Ranking", "Ranking", "1. Hugo B.", "157", "2. Claire M.", "93", "3. Lea D.", "22"},
                {"Photos", "Photos", "Zenberel\n1/4/25", "Zenberel\n1/5/25"},
                {"Videos", "Videos", "Zenberel\n1/5/25"},
        };
        for (String[] row : rows) {
            // Waits until the dashboard is back after the previous row's back press.
            waitFor(() -> texts(screen).contains(row[0]));
            tapRow(screen, row[0]);
            // each expected text begins a text shown
            waitFor(() -> Arrays.stream(row, 2, row.length).allMatch(expected -> texts(screen).stream().anyMatch(shown -> shown.startsWith(expected))));
            assertEquals(row[1], activity.getSupportActionBar().getTitle());
            activity.onBackPressed();
            // Lets the dashboard return before the next row is tapped.
            tick();
        }
    }

    @Test
    public void bannerWidgetShowsTheUsersNumbers() {
        MainActivity_ home = signIn(CLAIRE);
        // Back from the dashboard shows home, where the banner (source 14) shows Claire's season
        // totals.
        home.onBackPressed();
        tick();
        List<String> shown = texts(home.findViewById(fr.zenberel.app.R.id.home));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("This season", "41.7 km", "7300 m", "19", "70 km/h")));
    }

    @Test
    public void logoutWipesTheUserTheirDataAndFiles() throws Exception {
        MainActivity_ activity = signIn(CLAIRE);
        Tracking tracking = new Tracking();
        // A tracking file is written so the test can check that logout deletes it.
        tracking.setTimestamp(1736000000);
        File track = TrackingFileHelper.writeTrackingFile(activity, tracking);
        // One video is counted before logout.
        assertEquals("1", SkiPassManager.getInstance(activity).getCurrentSkiPassMediaDisplayCount(MediaType.Video));

        new LoginManager().logout(activity);

        assertNull(UserHelper.getCurrentUser(activity));
        TrackingDBHelper db = TrackingDBHelper.getInstance(activity);
        assertTrue(db.getChallenges().isEmpty());
        assertTrue(db.getStations().isEmpty());
        // No statistic is left for user 1 at the given date.
        assertNull(db.searchStatisticWithIdUserAndDate(1, 4, 1, 2025));
        assertFalse(track.exists());
        assertEquals("0", SkiPassManager.getInstance(activity).getCurrentSkiPassMediaDisplayCount(MediaType.Video));
        // The stored station timestamp is reset to 0.
        assertEquals(0, ConfigHelper.getInstance(activity).getTimestampForStation());
        // the next start is a new local user, asked for their e-mail again
        start(9);
        assertTrue(waitForDialog(null).isShowing());
    }

    @Test
    public void aDashboardWithoutTheRankingCategoryShowsNoRankingRow() {
        MainActivity_ activity = signIn(CLAIRE);
        // commitNow swaps in the limited dashboard at once, before the wait below.
        activity.getSupportFragmentManager().beginTransaction().replace(fr.zenberel.app.R.id.container, ActivityFragment_.builder()
                .visibleCategories(new Category[]{Category.POINTS, Category.CHALLENGE, Category.FRIENDS}).build()).commitNow();
        View dashboard = activity.findViewById(fr.zenberel.app.R.id.container);
        waitFor(() -> texts(dashboard).contains("Days"));
        List<String> shown = texts(dashboard);
        // Days and the last two rows still appear, while the Ranking, Photos and Videos rows are
        // absent.
        assertEquals(Arrays.asList("Points", "93", "Days", "2", "Challenges", "3", "My friends", "Start tracking"),
                shown.subList(shown.indexOf("Points"), shown.size()));
    }
}
