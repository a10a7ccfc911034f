/*
 * Holds page fragments and their tab titles in two parallel lists that a FragmentPagerAdapter
 * reads by position. addFragment appends to both lists, so index i of each describes the same
 * page, and clear empties both. getCount comes from the fragment list alone, and getItem and
 * getPageTitle index the lists directly, so a position past the end throws.
 */
package com.orange.airboxflybox.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the main screen: one fragment per tab, with the tab's title, in the order added.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Parallel with mTitles: only addFragment and clear change either list, so both always have
     * the same length.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    public void clear() {
        mFragments.clear();
        mTitles.clear();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
