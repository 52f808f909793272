/*
 * Shows one frame image in an ImageView, loading it with Picasso from the URL given as a fragment
 * argument; with no URL the view is left empty.
 */
package fr.zenberel.modules.photos.ui;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "lp_photo_frame_item_fragment")
public class FrameItemFragment extends Fragment {

    @FragmentArg
    String frameUrl;

    @ViewById
    ImageView frame;

    @AfterViews
    void afterViews() {
        if (frameUrl != null) {
            Picasso.get().load(frameUrl).into(frame);
        }
    }
}
