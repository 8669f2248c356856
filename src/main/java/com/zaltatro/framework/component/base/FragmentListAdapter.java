/*
 * Supplies a pager with fragments taken by position from a list passed in by the caller, while
 * FragmentSwitcherAdapter does the fragment transactions.
 */
package com.zaltatro.framework.component.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentListAdapter extends FragmentSwitcherAdapter {
    
    /**
     * Stored by reference, so later changes to the caller's list change what getItem and getCount
     * report.
     */
    private ArrayList fragments;

    public FragmentListAdapter(FragmentManager fm, ArrayList list) {
        super(fm);
        this.fragments = list;
    }

    public Fragment getItem(int position) {
        // Each element must be a Fragment, or the cast throws.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Returning POSITION_NONE for every object makes each notifyDataSetChanged rebuild all items.
     */
    @Override
    public int getItemPosition(Object object) {
        // position none
        return -2;
    }

    /**
     * Left empty, so fragments are never detached when the pager drops them.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }



}
