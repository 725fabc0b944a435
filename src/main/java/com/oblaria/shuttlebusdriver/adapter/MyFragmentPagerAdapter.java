/*
 * Keeps the pager's pages in two parallel lists, titles and fragments, which addItem always grows
 * together so that index i of each describes the same page. The pager reads them by position
 * through getItem, getCount and getPageTitle.
 */
package com.oblaria.shuttlebusdriver.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages in the order of addItem. The titles are what TabLayout.setupWithViewPager puts on the tabs.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    public MyFragmentPagerAdapter(FragmentManager fm) {
        // With this behavior only the page on screen reaches RESUMED, and the other pages the
        // pager holds stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addItem(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from fragments alone, which stays right because addItem keeps titles the
        // same length.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
