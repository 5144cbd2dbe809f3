package com.zenratro.meter.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenratro.meter.base.PageItem;

import java.util.ArrayList;

/**
 * Pager adapter over a list of pages, each of them a fragment.
 */
public class FragmentListAdapter extends FragmentPagerAdapter {
    private final ArrayList<PageItem> list;

    public FragmentListAdapter(FragmentManager fm, ArrayList<PageItem> list) {
        // Only the current page reaches the resumed state; the other pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Every PageItem in the list must be a Fragment, or this cast throws ClassCastException.
        return (Fragment) list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
