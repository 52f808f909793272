/*
 * afterViews gives viewPager a PhotoAdapter built from photosList and overrideTitle, then shows
 * the page at position.
 */
package fr.zenberel.modules.photos.ui;

import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.photos.core.model.Photo;
import fr.zenberel.modules.photos.ui.adapter.PhotoAdapter;

import java.util.ArrayList;

/**
 * Full-screen pager through the photos, opened on the one at position.
 */
public class PagerPhotosFragment extends AbstractModuleFragment {

    ViewPager viewPager;
    int position;
    ArrayList<Photo> photosList;

    void afterViews() {
        viewPager.setAdapter(new PhotoAdapter(getChildFragmentManager(), photosList, overrideTitle));
        // Comes after setAdapter, because the pager ignores setCurrentItem while it has no
        // adapter.
        viewPager.setCurrentItem(position);
    }
}
