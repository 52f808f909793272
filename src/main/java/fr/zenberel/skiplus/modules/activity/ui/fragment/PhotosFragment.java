package fr.zenberel.skiplus.modules.activity.ui.fragment;

import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.tracking.core.model.media.MediaType;

import org.androidannotations.annotations.EFragment;

/**
 * The photos the resort's cameras took of the user's ski pass.
 */
@EFragment
public class PhotosFragment extends MediaListFragment {

    @Override
    protected MediaType getMediaType() {
        // Lists only Photo entries; the adapter, layout and loading all come from
        // MediaListFragment.
        return MediaType.Photo;
    }

    @Override
    protected int getTitle() {
        return R.string.fragment_activity_pictures;
    }
}
