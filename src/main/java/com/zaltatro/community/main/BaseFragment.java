/*
 * Base for the main tab fragments that ties each fragment to a TabView in MainActivity and splits
 * clicks on that tab into two cases. The tab is given through setTabView or found lazily in
 * MainActivity.instance by an id chosen from the fragment's concrete class. Listeners are attached
 * on resume, or at once when the tab is set while the fragment is added. A check change clears
 * tabClicked; TabClickListener then stops playback on the next click and treats each later click,
 * with no check change between, as a reselect.
 */
package com.zaltatro.community.main;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.zaltatro.community.R;
import com.zaltatro.community.discover.ShakeStarFragment;
import com.zaltatro.community.messagecenter.MessageCenterActivity;
import com.zaltatro.community.mycenter.MyFragment;
import com.zaltatro.community.views.TabView;
import com.zaltatro.community.views.TitleView;
import com.zaltatro.community.voicecenter.TrendFragment;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.component.base.FragmentListAdapter;
import com.zaltatro.framework.player.MusicUtils;

public abstract class BaseFragment extends BaseWorkerFragment implements CompoundButton.OnCheckedChangeListener {
	protected FragmentListAdapter listener;
	protected TitleView titleView;
	/**
	 * Package-visible so TabClickListener can read and set it; true once a click has been handled
	 * since the last check change.
	 */
	boolean tabClicked;
	private TabView tabView;
	protected View.OnClickListener tabClickListener;

	public BaseFragment() {
		tabClickListener = new TabClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// getTabView is called first so the view is looked up when none was set; listeners are
		// attached only if it is found.
		if (this.getTabView() != null && tabView != null) {
			tabView.setOnCheckedChangeListener(this);
			tabView.setOnClickListener(tabClickListener);
		}
	}

	public void setTabView(TabView tabView) {
		this.tabView = tabView;
		// Before the fragment is added, onResume attaches the listeners instead.
		if (isAdded()) {
			this.tabView.setOnCheckedChangeListener(this);
			this.tabView.setOnClickListener(tabClickListener);
		}
	}

	public TabView getTabView() {
		if (tabView == null) {
			tabView = (TabView) MainActivity.instance.findViewById(
					getTabId());
		}
		return tabView;
	}

	public void setListener(FragmentListAdapter listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		tabClicked = false;
	}

	protected void stopPlayback() {
		MusicUtils.stop();
	}

	protected void onTabReselected() {
	}

	// tab view id belonging to this fragment type
	private int getTabId() {
		if (this instanceof ShakeStarFragment) {
			return R.id.home;
		} else if (this instanceof TrendFragment) {
			return R.id.trend;
		} else if (this instanceof MessageCenterActivity) {
			return R.id.message;
		} else if (this instanceof MyFragment) {
			return R.id.my;
		}
		// Any other subclass gets 0.
		return 0;
	}
}
