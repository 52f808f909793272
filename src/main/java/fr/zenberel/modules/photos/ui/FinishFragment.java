/*
 * Shows the finished photo from a content URI and lets the user share it, delete it or accept it.
 * The image is decoded when the views are ready, turned upright using its EXIF orientation and
 * then shown. Every button ends by closing the photo flow. Sharing and saving run on a background
 * thread and hand their screen work back through the UI-thread methods.
 */
package fr.zenberel.modules.photos.ui;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.exifinterface.media.ExifInterface;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.utils.BitmapUtils;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.modules.common.utils.ShareUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "lp_photo_finish_fragment")
public class FinishFragment extends AbstractModuleFragment {

    @FragmentArg
    Uri imageUri;

    @ViewById
    ImageView finalImage;

    @ViewById
    ImageView deletePic;

    @ViewById
    ImageView sharePic;

    @ViewById
    ProgressBar progress;

    @ViewById
    Button ok;

    Bitmap bitmap;

    @AfterViews
    void afterViews() {
        ContentResolver resolver = requireContext().getContentResolver();
        // The URI is opened twice because reading EXIF consumes one stream and decoding needs
        // another from the start; try-with-resources closes both.
        try (InputStream exifStream = resolver.openInputStream(imageUri);
             InputStream bitmapStream = resolver.openInputStream(imageUri)) {
            ExifInterface exifInterface = new ExifInterface(exifStream);
            bitmap = BitmapFactory.decodeStream(bitmapStream);
            bitmap = BitmapUtils.fixOrientation(bitmap, exifInterface);
            finalImage.setImageBitmap(bitmap);
        } catch (IOException e) {
            // On failure the image view stays empty and the buttons still work.
            Logger.warn("Couldn't load photo from %s", imageUri);
        }
    }

    @Click
    void sharePicClicked() {
        saveAndSharePicture();
    }

    @Click
    void deletePicClicked() {
        // Deletes the image row at once on the calling thread, then closes the flow.
        requireContext().getContentResolver().delete(imageUri, null, null);
        finish();
    }

    @Click
    void okClicked() {
        save();
    }

    @Background
    void save() {
        // Shows progress and closes the flow; nothing is written here.
        updateLoading(true);
        finish();
    }

    @Background
    void saveAndSharePicture() {
        ShareUtils.shareFiles(requireContext(), null, null, Collections.singletonList(imageUri), "image/*");
        finish();
    }

    @UiThread
    void updateLoading(boolean loading) {
        progress.setVisibility(loading
                ? View.VISIBLE
                : View.GONE);
    }

    @UiThread
    void finish() {
        // Closes the three photo screens: take picture, frames and this one.
        removeFragment(3);
    }
}
