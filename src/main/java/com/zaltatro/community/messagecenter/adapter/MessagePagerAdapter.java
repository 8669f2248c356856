/*
 * Pager adapter over a fixed list of fragments, where the list index is the page index.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MessagePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private ArrayList fragments;

	public MessagePagerAdapter(final FragmentManager fm, final ArrayList fragments) {
		super(fm);
		this.fragments = fragments;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// position none: pages are always rebuilt
		return -2;
	}

	/**
	 * Overridden to do nothing, so pages that leave the offscreen range are not detached as
	 * FragmentPagerAdapter would do.
	 */
	@Override
	public void destroyItem(final ViewGroup container, final int position,
			final Object object) {
	}

	@Override
	public Fragment getItem(final int position) {
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
