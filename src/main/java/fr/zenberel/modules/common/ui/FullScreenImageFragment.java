/*
 * Displays one photo in a zoomable image view and reports loading, shown and failed states through
 * a UIStateDelegate. afterViews starts in LOADING. The view's ready event moves the state to DATA,
 * and a load error from either the view or Picasso moves it to the error state. A photo with a url
 * is fetched by Picasso into the held Target and then handed to the view. Otherwise the view
 * decodes the media store image for the photo's id. Destroying the view cancels any pending
 * Picasso request.
 */
package fr.zenberel.modules.common.ui;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Photo;
import fr.zenberel.modules.common.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a photo full screen, zoomable: the one at its url, else the media store image of its id.
 */
@EFragment(R.layout.lp_common_full_screen_image)
public class FullScreenImageFragment extends AbstractModuleFragment {

    @FragmentArg
    Photo photo;

    @ViewById
    SubsamplingScaleImageView image;

    @ViewById
    ProgressBar progress;

    @ViewById
    TextView error;

    private UIStateDelegate stateDelegate;

    /**
     * Held here: Picasso keeps only a weak reference to its target.
     */
    private Target target;

    @AfterViews
    void afterViews() {
        stateDelegate = new UIStateDelegate(progress, null, null, error, null);
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        // Rotation follows the EXIF orientation tag stored in the image.
        image.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        image.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                stateDelegate.setState(UIStateDelegate.UIState.DATA);
            }

            @Override
            public void onImageLoadError(Exception e) {
                stateDelegate.error(e);
            }
        });
        // An empty or null url falls back to the media store. For example, id 42 becomes the
        // external images content uri with 42 appended as its last segment.
        if (StringUtils.hasLength(photo.getUrl())) {
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Picasso's cache owns the bitmap: the view must not recycle it
                    image.setImage(ImageSource.cachedBitmap(bitmap));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    stateDelegate.error(e);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            Picasso.get().load(photo.getUrl()).into(target);
        } else {
            // The view itself reads this content uri; no Picasso request is made, so target stays
            // null.
            image.setImage(ImageSource.uri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getId())));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // target is null when the media store path was taken, and then there is nothing to cancel.
        if (target != null) {
            // Stops a download still running after the view is gone, so the target does not hand a
            // bitmap to views being released.
            Picasso.get().cancelRequest(target);
        }
    }
}
