/*
 * Feeds a pager with one full-screen image page per photo in the list it was given, building each
 * page on demand. Only the photo's id is copied into a new photo item of the common model type,
 * and every page gets the same title override.
 */
package fr.zenberel.modules.photos.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fr.zenberel.modules.common.ui.FullScreenImageFragment_;
import fr.zenberel.modules.photos.core.model.Photo;

import java.util.ArrayList;

public class PhotoAdapter extends FragmentPagerAdapter {

    private ArrayList<Photo> photosList ;

    private String title;


    public PhotoAdapter(FragmentManager fm, ArrayList<Photo> photosList, String title) {
        super(fm);
        // The list is kept as given, not copied, so later changes to it show up in getCount and
        // getItem.
        this.photosList = photosList;
        this.title = title;
    }

    @Override
    public Fragment getItem(int position) {

        fr.zenberel.modules.common.model.item.Photo photo = new fr.zenberel.modules.common.model.item.Photo();

        // Position runs from 0 to getCount() - 1.
        photo.setId(photosList.get(position).getId());

        return FullScreenImageFragment_.builder().overrideTitle(title).photo(photo).build();
    }

    @Override
    public int getCount() {
        return photosList.size();
    }

}
