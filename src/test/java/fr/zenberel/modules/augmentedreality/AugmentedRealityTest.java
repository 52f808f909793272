/*
 * Opens the augmented-reality screen on source 5 and covers two cases. Without camera and location
 * permissions, only the permission panel shows until the request is answered with all three
 * granted. With the permissions, a set location, focal length and zero orientation, the drawing
 * surface paints one icon and leaves out another. Visibility is always checked as a pair through
 * assertShown, one view VISIBLE and the other GONE. An icon counts as drawn when the frame holds
 * pixels of its colour.
 */
package fr.zenberel.modules.augmentedreality;

import static fr.zenberel.stubs.Screens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.modules.augmentedreality.ui.DrawSurfaceView;
import fr.zenberel.stubs.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest {

    /**
     * The exact permissions, in this order, that the accept button must request; assertArrayEquals
     * compares them element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    private MainActivity_ activity;

    @Test
    public void withoutPermissionsThePanelAsksForThem() throws Exception {
        open();
        assertShown(R.id.permission, R.id.data);

        activity.findViewById(R.id.accept_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // Granting on the shadow only changes what a permission check reports. The activity still
        // has to be told, so onRequestPermissionsResult is called by hand with all three granted.
        shadowOf(activity).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertShown(R.id.data, R.id.permission);
    }

    @Test
    public void pointsAheadAreDrawnOverTheCameraAndPointsBehindAreNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application before the activity is built, so the screen opens straight on
        // the data view.
        shadowOf(app).grantPermissions(PERMISSIONS);
        open();
        assertShown(R.id.data, R.id.permission);

        // at the resort centre facing north, with the camera's 60 degree view: the lifts are ahead
        // (north), the tourist office behind (south-west)
        DrawSurfaceView view = activity.findViewById(R.id.drawSurfaceView);
        // Focal length in pixels for a 60 degree field is half the width divided by tan 30°. For a
        // view 720 px wide that is 360 / 0.577, about 623.
        view.setFocal(view.getWidth() / 2.0 / Math.tan(Math.toRadians(30)));
        view.setMyLocation(45.305, 6.585, 1850);
        view.setOrientation(0, 0, 0);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn once into a bitmap of its own size so its pixels can be counted.
        view.draw(new Canvas(screen));

        assertTrue(pixelsOf(screen, R.drawable.lp_ar_remontees) > 0);
        assertEquals(0, pixelsOf(screen, R.drawable.lp_ar_office));
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity_.class,
                new Intent().putExtra(MainActivity_.SOURCE_ID_EXTRA, 5L)).setup().get();
        idle(10);
    }

    private void assertShown(int shown, int hidden) {
        // the screen's own views: the parent's container is a "data" too
        View screen = (View) activity.findViewById(R.id.permission).getParent();
        assertEquals(View.VISIBLE, screen.findViewById(shown).getVisibility());
        assertEquals(View.GONE, screen.findViewById(hidden).getVisibility());
    }

    /**
     * How many pixels of the screen have the colour of the icon.
     */
    private int pixelsOf(Bitmap screen, int icon) {
        // Only the icon's top-left pixel serves as its colour. Any screen pixel with exactly that
        // ARGB value counts, whether or not it belongs to the icon.
        int colour = BitmapFactory.decodeResource(activity.getResources(), icon).getPixel(0, 0);
        int count = 0;
        // Visits every pixel, width times height; a result of 0 means the colour appears nowhere.
        for (int x = 0; x < screen.getWidth(); x++) {
            for (int y = 0; y < screen.getHeight(); y++) {
                if (screen.getPixel(x, y) == colour) count++;
            }
        }
        return count;
    }
}
