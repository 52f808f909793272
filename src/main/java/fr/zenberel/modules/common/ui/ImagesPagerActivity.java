/*
 * A full-screen image gallery. It reads a list of urls and a start position from extras, gives
 * each url its own page showing a FullScreenImageFragment, and opens on the clicked position. The
 * share menu item appears only when the menuShareIsPresent extra is set, and it shares the url of
 * the page currently on screen.
 */
package fr.zenberel.modules.common.ui;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Photo;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Pages through images full screen, starting at the clicked one; the share item sends the shown
 * image's url.
 */
@EActivity(R.layout.lp_common_images_pager)
public class ImagesPagerActivity extends AbstractActivity {

    @Extra
    ArrayList<String> urls;

    @Extra
    int clickedPosition;

    @Extra
    boolean menuShareIsPresent;

    @ViewById
    Toolbar toolbar;

    @ViewById
    ViewPager pager;

    @AfterViews
    void afterViews() {
        new ToolbarDelegate(toolbar).init(this);
        // Pages are created on demand from urls. The behavior flag lets only the visible page
        // reach the resumed state; the others stop at started.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Only the url is set, so each page with a non-empty url takes the Picasso path in
                // FullScreenImageFragment.
                Photo photo = new Photo();
                photo.setUrl(urls.get(position));
                return FullScreenImageFragment_.builder().photo(photo).build();
            }

            @Override
            public int getCount() {
                return urls.size();
            }
        });
        pager.setCurrentItem(clickedPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuShareIsPresent) {
            getMenuInflater().inflate(R.menu.lp_common_share_menu, menu);
        }
        // Returning true shows the menu even when nothing was inflated into it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, urls.get(pager.getCurrentItem()));
            startActivity(Intent.createChooser(send, getString(R.string.lp_common_share)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
