package fr.zenberel.modules.photos;

import static fr.zenberel.stubs.Screens.assertColor;
import static fr.zenberel.stubs.Screens.launch;
import static fr.zenberel.stubs.Screens.pixel;
import static fr.zenberel.stubs.Screens.settle;
import static fr.zenberel.stubs.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.system.Os;
import android.system.OsConstants;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import fr.zenberel.app.MainActivity_;
import fr.zenberel.components.runwaymap.RunwayMapView;
import fr.zenberel.components.runwaymap.TileView;
import fr.zenberel.modules.common.camera.CameraSurfaceView;
import fr.zenberel.stubs.ContentServer;
import fr.zenberel.stubs.ContentServerRule;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The photos entry (source 8): the app's photos in the device image store, the camera, the frames
 * of the stand-in and the piste map 12.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotosTest {

    private static final String APP = "fr.zenberel.app_";

    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers an in-memory MediaStore so insert() and names() work. It must be set up before
        // the screen launches so the screen reads these rows.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric reports no cameras until one is added. Camera 0 uses default info.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    @After
    public void tearDown() {
        // Every test opens the screen, so controller is set by the time this runs.
        controller.pause().stop().destroy();
    }

    @Test
    public void listsTheAppsPhotosShowsOneFullScreenAndDeletesASelectedOne() throws Exception {
        insert(APP + "20240110-101500_45.31_6.58.jpg", Color.RED);
        insert(APP + "20240110-103000_45.32_6.59.jpg", Color.GREEN);
        insert("IMG_0001.jpg", Color.BLUE);
        open();

        GridView grid = (GridView) activity.findViewById(R.id.photosGridView);
        // Position 0 is the add cell, so grid position 2 is the second app photo, which is pager
        // page 1. IMG_0001.jpg lacks the APP prefix and is not listed.
        assertEquals(3, grid.getAdapter().getCount()); // the "add" cell and two photos
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        settle(activity, 20);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        activity.onBackPressed();
        settle(activity, 20);
        grid = (GridView) activity.findViewById(R.id.photosGridView);
        // Position 1 selects the first app photo, the red one, so that is the one deleted.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        settle(activity, 20);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.checkView).getVisibility());

        activity.findViewById(R.id.ivDelete).performClick();
        settle(activity, 20);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(List.of(APP + "20240110-103000_45.32_6.59.jpg", "IMG_0001.jpg"), names());
    }

    @Test
    @Config(shadows = {JpegCamera.class, FileOs.class})
    public void aPictureTakenAndFramedIsSavedAndCanBeDeleted() throws Exception {
        takePicture();

        List<String> names = names();
        assertEquals(1, names.size());
        // The two trailing fields are 0 here, where the inserted names carry a latitude and
        // longitude.
        assertTrue(names.get(0), names.get(0).matches(APP + "\\d{8}-\\d{6}_0_0\\.jpg"));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount()); // no frame, then the stand-in's two
        assertNotNull(((ImageView) activity.findViewById(R.id.photoTaken)).getDrawable());

        pager.setCurrentItem(1);
        activity.findViewById(R.id.ok).performClick();
        settle(activity, 20);

        assertNotNull(activity.findViewById(R.id.finalImage));
        Bitmap saved = onlyPhoto();
        // The tolerance absorbs the colour shift from JPEG compression. The frame covers the
        // edges, and the picture's magenta still shows in the middle.
        assertColor(0xFF1E5AC8, saved.getPixel(2, 2), 40); // the blue frame's edge
        assertColor(Color.MAGENTA, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), 40);

        activity.findViewById(R.id.deletePic).performClick();
        settle(activity, 20);
        assertEquals(List.of(), names());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void aCopyOfAPhotoWhoseNameEndsInANumberLeavesTheOthersListed() throws Exception {
        insert(APP + "20240110-101500_45.31_6.58.jpg", Color.RED);
        // A count of 2 is the add cell and the first photo. The copy is left out, but it does not
        // stop the rest of the list from loading.
        insert(APP + "20240110-101500_45.31_6.58 (1).jpg", Color.RED); // no location to read
        open();
        assertEquals(2, ((GridView) activity.findViewById(R.id.photosGridView)).getAdapter().getCount());
    }

    @Test
    public void aRowReusedForTheAddCellWhileItsPhotoLoadsKeepsTheAddIcon() throws Exception {
        for (int i = 10; i < 30; i++) {
            insert(APP + "20240110-1015" + i + "_45.31_6.58.jpg", Color.MAGENTA);
        }
        open();
        GridView grid = (GridView) activity.findViewById(R.id.photosGridView);
        grid.scrollListBy(600); // the rows of the 10th photo and on come in, their photos loading
        View row = grid.getChildAt(10 - grid.getFirstVisiblePosition());
        View next = grid.getChildAt(11 - grid.getFirstVisiblePosition());
        // This rebinds a row whose photo is still loading as the add cell, at position 0. The
        // photo load finishing later must not paint over the add icon.
        grid.getAdapter().getView(0, row, grid); // as the grid reuses a row for the add cell
        Drawable icon = ((ImageView) row.findViewById(R.id.photoImage)).getDrawable();

        // The next row's photo showing means the loads started by the scroll have finished.
        waitFor(() -> ((ImageView) next.findViewById(R.id.photoImage)).getDrawable()); // the photos came
        assertSame(icon, ((ImageView) row.findViewById(R.id.photoImage)).getDrawable());
    }

    @Test
    @Config(shadows = {JpegCamera.class, FileOs.class})
    public void aFrameThatCannotBeHadIsToldAndThePhotoIsSavedWithoutOne() throws Exception {
        // Every frame request answers 500 with an empty body.
        contentServer.server().route("/photoframes/", exchange -> ContentServer.respond(exchange, 500, "text/plain", new byte[0]));
        takePicture();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        activity.findViewById(R.id.ok).performClick();
        settle(activity, 20);
        assertEquals(activity.getString(R.string.lp_common_error), ShadowToast.getTextOfLatestToast());

        ImageView shown = (ImageView) activity.findViewById(R.id.photoTaken);
        // Page 0 is the no-frame choice, so saving needs no download.
        pager.setCurrentItem(0);
        activity.findViewById(R.id.ok).performClick();
        settle(activity, 20);
        assertNotNull(activity.findViewById(R.id.finalImage));
        // the photo the frames screen showed is still there to draw
        assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void thePhotoMapShowsAPhotoWhereItWasTaken() throws Exception {
        // next to the gondola's bottom station, at (0.5, 0.9) of map 12
        insert(APP + "20240110-101500_45.3032_6.5853.jpg", Color.MAGENTA);
        open();
        shadowOf(activity).clickMenuItem(R.id.action_tiled_map);
        Bitmap screen = settle(activity, 20);

        TileView tileView = ((RunwayMapView) activity.findViewById(R.id.map)).getTileView();
        PointF point = tileView.sourceToViewCoord(0.5f * tileView.getSWidth(), 0.9f * tileView.getSHeight());
        assertColor(Color.MAGENTA, pixel(screen, tileView, point, 0, 0), 40);
    }

    /**
     * Opens the photos and takes a picture, which shows the frames.
     */
    private void takePicture() throws Exception {
        open();
        activity.findViewById(R.id.new_photo_button).performClick();
        settle(activity, 20);
        CameraSurfaceView preview = (CameraSurfaceView) activity.findViewById(R.id.cameraPreview);
        // Robolectric creates no real surface, so the surface callback is called by hand to start
        // the preview before the shutter is pressed.
        preview.surfaceCreated(preview.getHolder());
        activity.findViewById(R.id.takePictureButton).performClick();
        settle(activity, 20);
    }

    private void open() {
        controller = launch(8);
        activity = controller.get();
        settle(activity, 20);
    }

    private void insert(String name, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(jpeg(color));
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, MediaStore.MediaColumns._ID)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private Bitmap onlyPhoto() throws Exception {
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            // This expects exactly one photo. With none, moveToFirst fails and getLong throws.
            cursor.moveToFirst();
            try (InputStream in = resolver.openInputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)))) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        // One flat colour, so any pixel can be checked against it within the JPEG tolerance.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Robolectric's camera takes empty pictures; this one takes a magenta JPEG, as a camera would.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is used; it gets no Camera, as the callback allows.
            jpeg.onPictureTaken(jpeg(Color.MAGENTA), null);
        }
    }

    /**
     * ExifInterface edits the photo through its file descriptor. Robolectric's Os can neither
     * duplicate nor seek one, and on the JVM (not on Android) a stream over it closes it: here the
     * "duplicate" is the descriptor itself, kept open.
     */
    @Implements(Os.class)
    public static class FileOs {
        @Implementation
        protected static FileDescriptor dup(FileDescriptor fd) throws ReflectiveOperationException {
            // Setting the private flag makes the JDK treat the descriptor as already closed.
            // Closing a stream over it then leaves the underlying file open, so ExifInterface can
            // keep using it after its stream is gone.
            Field closed = FileDescriptor.class.getDeclaredField("closed");
            closed.setAccessible(true);
            closed.set(fd, true);
            return fd;
        }

        @Implementation
        protected static long lseek(FileDescriptor fd, long offset, int whence) throws IOException {
            // A FileInputStream over the descriptor shares its file offset, so the channel's
            // position is the descriptor's offset. The stream is left open on purpose: closing it
            // would close the descriptor.
            FileChannel channel = new FileInputStream(fd).getChannel();
            // SEEK_SET moves to the offset itself; any other whence is taken as relative to the
            // current position. Like lseek, it returns the new offset.
            return channel.position(whence == OsConstants.SEEK_SET ? offset : channel.position() + offset).position();
        }
    }
}
