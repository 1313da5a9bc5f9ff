/*
 * Feeds a ViewPager from a list of BaseFragment pages; the titles that SlidingTabLayout reads
 * through getPageTitle come from each fragment's getTitle.
 */
package com.sollerio.sonic.CustomizeFunction.SlidingTab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sollerio.sonic.BasicFunction.Widget.BaseFragment;

import java.util.List;

/**
 * One page per fragment, in list order; a page's title is its fragment's title.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept as given, not copied; positions index straight into it.
     */
    private List<BaseFragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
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

    @Override
    public CharSequence getPageTitle(int position) {
        // Null for a fragment whose title was never set.
        return fragments.get(position).getTitle();
    }
}
