/*
 * Shows a photo read from a content Uri, lets the user swipe through frame overlays fetched
 * through PhotosManager, and writes the chosen composite back over the same Uri. Once the views
 * are bound, afterViews decodes the photo and asks for the frame configuration. onDataRetrieved
 * turns the result into pager pages and records each frame URL in frames. Swiping sets
 * currentFrame, and the ok button hands the shown bitmap to save, which overlays the frame if one
 * is chosen, writes the JPEG and moves on through next. save uses Picasso's blocking get(), so it
 * must run off the main thread.
 */
package fr.zenberel.modules.photos.ui;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.utils.BitmapUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.photos.R;
import fr.zenberel.modules.photos.core.PhotosManager;
import fr.zenberel.modules.photos.core.model.PhotoFrame;
import fr.zenberel.modules.photos.ui.adapter.FrameAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class FramesFragment extends AbstractModuleFragment implements ApiCache.Callback<List<PhotoFrame>> {

    /**
     * Both the source and the destination of the photo: save overwrites it with the framed JPEG,
     * and next passes it on.
     */
    Uri imageUri;
    ViewPager pager;
    TextView tuto;
    ImageView photoTaken;
    ProgressBar progress;
    private PhotosManager photosManager = new PhotosManager();
    private Bitmap bitmap;

    /**
     * Pager position of the selected page: 0 is the page with no frame, and any n above 0 stands
     * for frames.get(n - 1).
     */
    private int currentFrame = 0;
    /**
     * Frame picture URLs in pager order, without the leading no-frame page; filled by
     * onDataRetrieved.
     */
    private ArrayList<String> frames = new ArrayList<>();

    /**
     * Runs from onViewChanged once the views are bound. A load failure is logged and shown, and
     * bitmap stays null, so okClicked then does nothing.
     */
    void afterViews() {
        Logger.info("Took picture %s", imageUri);
        photosManager.setSourceId(sourceId);
        ContentResolver resolver = requireContext().getContentResolver();
        // Two streams are opened on the same Uri because reading EXIF and decoding each consume a
        // stream from its start; try-with-resources closes both on success or failure.
        try (InputStream exifStream = resolver.openInputStream(imageUri);
             InputStream bitmapStream = resolver.openInputStream(imageUri)) {
            ExifInterface exif = new ExifInterface(exifStream);
            bitmap = BitmapFactory.decodeStream(bitmapStream);
            // BitmapFactory ignores the EXIF orientation tag, so the EXIF data is applied here,
            // before the photo is displayed and before any save.
            bitmap = BitmapUtils.fixOrientation(bitmap, exif);
            photoTaken.setImageBitmap(bitmap);
        } catch (Throwable e) {
            Logger.warn("Couldn't load picture with name %s", e, imageUri);
            showToast(getString(R.string.lp_common_error), Toast.LENGTH_SHORT);
        }
        // Runs even when the photo failed to load, so the frames still appear; the result arrives
        // through onDataRetrieved or onDataNotRetrieved.
        photosManager.getConfiguration(CacheStrategy.ASYNC_IF_NEEDED, this);
    }

    void okClicked() {
        save(bitmap);
    }

    /**
     * The parameter shadows the field, so every reassignment below changes only this local and the
     * field keeps the displayed photo.
     */
    void save(Bitmap bitmap) {
        if (bitmap == null)
            return;
        final Bitmap photo = bitmap;
        //si uri mais pas de frame, on copie juste l'image
        updateLoading(true);
        // Example: with three frames and the third pager page selected, currentFrame is 2 and
        // frames.get(1) is downloaded.
        if (currentFrame != 0) {
            Bitmap frame = null;
            try {
                String frameUrl = frames.get(currentFrame - 1);
                // get() downloads synchronously; the ARGB_8888 copy is what overlay receives, and
                // the copy is recycled in finally whether or not overlay succeeds.
                frame = Picasso.get().load(frameUrl).get().copy(Bitmap.Config.ARGB_8888, false);
                bitmap = BitmapUtils.overlay(bitmap, frame);
            } catch (IOException e) {
                e.printStackTrace();
                // A frame download failure drops the save and tells the user, who can try again.
                showToast(getString(R.string.lp_common_error), Toast.LENGTH_SHORT);
                bitmap = null;
            } finally {
                BitmapUtils.recycleQuietly(frame);
            }
        }
        if (bitmap != null) {
            // The quality-100 JPEG replaces the content at imageUri; next follows only if opening
            // the stream and compressing threw no IOException.
            try (OutputStream outFile = requireContext().getContentResolver().openOutputStream(imageUri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outFile);
                next();
            } catch (IOException e) {
                Logger.warn("Couldn't write overlayed image %s", e, imageUri);
            } finally {
                // Recycles the overlaid composite once written. The photo itself is still shown, so
                // it is kept for the redraw and for another try.
                if (bitmap != photo)
                    BitmapUtils.recycleQuietly(bitmap);
            }
        }
        // Also reached after a failed download or a failed write, so the progress bar is hidden in
        // those cases too.
        updateLoading(false);
    }

    /**
     * Clears the field once the photo is saved; a return to this screen loads it again.
     */
    void next() {
        startFragment(FinishFragment_.builder()
                .imageUri(imageUri));
        bitmap = null;
    }

    void updateLoading(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDataRetrieved(List<PhotoFrame> frames, DateTime expirationDate, boolean wasInCache, Exception exception) {
        // Page 0 is a frame-less page built with a null URL, so every pager position sits one
        // ahead of its index in this.frames.
        final List<Fragment> frag = new ArrayList<>();
        frag.add(FrameItemFragment_.builder().frameUrl(null).build());
        for (PhotoFrame frame : frames) {
            frag.add(FrameItemFragment_.builder().frameUrl(frame.getPicture()).build());
            this.frames.add(frame.getPicture());
        }
        pager.setAdapter(new FrameAdapter(getChildFragmentManager(), frag));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The first page change hides the tutorial text; nothing in this class shows it
                // again.
                tuto.setVisibility(View.GONE);
                currentFrame = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A failure is ignored: if no frames were set before, currentFrame stays 0 and save writes the
     * photo without a frame.
     */
    @Override
    public void onDataNotRetrieved(Exception exception) {

    }
}
