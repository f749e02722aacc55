package com.zaldatia.kkl.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager of fixed fragments; fragment i has title i. Both lists are held by reference.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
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
        return titles.get(position);
    }

    /**
     * Replaces one title. notifyDataSetChanged makes a TabLayout set up with setupWithViewPager
     * rebuild its tabs with the new text.
     */
    public void setPageTitle(int position, String title) {
        titles.set(position, title);
        notifyDataSetChanged();
    }
}
