/*
 * Follows a search result on the piste map into its article screen. It checks the article's
 * header: the title, a rating of exactly 4, three images with their indicator, and the call
 * button. The qualifiers give the window a fixed size, which settle() needs because it allocates a
 * bitmap of the decor view's size. Each user step is followed by settle() so that server answers,
 * image loads and fragment changes have landed before the next assertion.
 */
package fr.zenberel.modules.article;

import static fr.zenberel.stubs.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.stubs.ContentServerRule;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The piste map (source 2) hands its "Lake refuge" marker's article to the article screen.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleTest {

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;

    @After
    public void tearDown() {
        // Ends the activity's lifecycle after each test, whether it passed or failed.
        controller.pause().stop().destroy();
    }

    @Test
    public void theArticleShowsItsHeader() throws Exception {
        controller = launch(2);
        activity = controller.get();
        settle();

        // Searches for "lake" and opens the first result. The map then shows the marker's title,
        // and its info button leads to the article.
        activity.findViewById(R.id.searchButton).performClick();
        ((TextView) activity.findViewById(R.id.searchText)).setText("lake");
        settle();
        ((RecyclerView) activity.findViewById(R.id.searchList)).getChildAt(0).performClick();
        settle();
        assertEquals("Lake refuge", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.info).performClick();
        settle();

        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(screen instanceof ArticleFragment);
        View article = screen.requireView();
        assertEquals("Lake refuge", ((TextView) article.findViewById(R.id.title)).getText().toString());
        RatingBar rating = article.findViewById(R.id.rating_bar);
        assertEquals(View.VISIBLE, rating.getVisibility());
        // The third argument is the allowed difference, so 0 requires the rating to be exactly 4.
        assertEquals(4f, rating.getRating(), 0);
        // the main image and two gallery pictures, with a dot each
        RecyclerView images = article.findViewById(R.id.images);
        assertEquals(3, images.getAdapter().getItemCount());
        // Only the first image view is checked for a loaded drawable; the item count covers the
        // other two.
        assertNotNull(((ImageView) images.getChildAt(0)).getDrawable());
        assertEquals(View.VISIBLE, article.findViewById(R.id.indicator).getVisibility());
        assertEquals(View.VISIBLE, article.findViewById(R.id.call).getVisibility());
    }

    /**
     * Lets the stand-in answer and the map load; each pass draws a frame, as the display would,
     * and moves the clock on (Picasso hands its loaded images over after a delay).
     */
    private void settle() throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // One bitmap of the window's size is reused for every pass; createBitmap throws if the
        // width or height is zero.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            // The real sleep gives work on other threads, such as the server's reply, time to
            // finish. idleFor then runs the main looper's tasks due within the next 50 ms of the
            // paused clock. Twenty passes give about one second of each.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(screen));
        }
    }
}
