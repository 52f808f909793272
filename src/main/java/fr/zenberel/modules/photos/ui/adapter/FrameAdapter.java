/*
 * Pager adapter that serves pages straight from the list it was given, by reference and not
 * copied. getItem returns the fragment at that index, and getCount returns the list's size.
 */
package fr.zenberel.modules.photos.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over the given frame pages, in their order.
 */
public class FrameAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public FrameAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
