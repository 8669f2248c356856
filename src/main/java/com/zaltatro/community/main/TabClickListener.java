/*
 * Click listener for a fragment's tab: the first click after a check change stops playback, each
 * further click calls onTabReselected, and every click sets tabClicked.
 */
package com.zaltatro.community.main;

import android.view.View;

class TabClickListener implements View.OnClickListener {

	final BaseFragment fragment;

	TabClickListener(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.tabClicked) {
			fragment.onTabReselected();
		} else {
			fragment.stopPlayback();
		}
		fragment.tabClicked = true;
	}

}
