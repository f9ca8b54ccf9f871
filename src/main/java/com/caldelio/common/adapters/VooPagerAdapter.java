/*
 * Serves fragments created in advance, by position, and titles each page from the matching entry
 * of the titles array.
 */
package com.caldelio.common.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment pager with a title per page (shown by TabPageIndicator).
 */
public class VooPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final String[] titles;

    public VooPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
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
        // Missing titles, either no array or fewer titles than fragments, give an empty title
        // instead of failing; with 3 fragments and 2 titles, page 2 gets "".
        return titles != null && position < titles.length ? titles[position] : "";
    }
}
