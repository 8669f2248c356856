/*
 * Message-center tab fragment holding a ViewPager with two child list fragments, replies
 * (RMFragment, page 0) and notices (NoticeFragment, page 1), kept in step with a two-button
 * RadioGroup. A radio check moves the pager and a page swipe checks the matching radio button, and
 * both paths stop music playback. The child fragments sit in static fields, so they are shared by
 * every instance and replaced by each initFragments or bindFragment call. Tab clicks and radio
 * clicks can both call restoreListState on the shown list, guided by new-event counts from
 * NotificationCounter and by the userSwitching flag.
 */
package com.zaltatro.community.messagecenter;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltatro.community.R;
import com.zaltatro.community.main.BaseFragment;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.messagecenter.adapter.MessagePagerAdapter;
import com.zaltatro.community.messagecenter.fragment.NoticeFragment;
import com.zaltatro.community.messagecenter.fragment.RMFragment;
import com.zaltatro.community.messagecenter.notify.NotificationCounter;
import com.zaltatro.framework.player.MusicUtils;

import java.util.ArrayList;

public class MessageCenterActivity extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	private String logTag = "MessageFragment";
	private final static int RADIO_RM = 0;
	private final static int RADIO_NT = 1;
	/**
	 * Static and shared across instances; null until initFragments or bindFragment sets it, and
	 * stopPlayback checks for null before use.
	 */
	private static NoticeFragment ntFragment = null;
	private static RMFragment rmFragment = null;
	private ViewPager viewPager = null;
	private MessagePagerAdapter pagerAdapter = null;
	private View titleLayout = null;
	private RadioGroup radioGroup = null;
	private ImageView ntTipView = null;
	private ImageView rmTipView = null;
	private RadioButton ntRadioButton = null;
	private RadioButton rmRadioButton = null;
	/**
	 * Set true by a radio check change and false by onPageSelected; onClick reads it to decide
	 * whether a click on the already checked button restores the list.
	 */
	private boolean userSwitching = false;
	
	/**
	 * Tip counts received before the views exist; -1 means none, and bindListeners shows the tip
	 * again only for a value above 0.
	 */
	private int pendingNtTip = -1;
	private int pendingRmTip = -1;
	
	public static MessageCenterActivity newInstance(int pos) {
		MessageCenterActivity fragment = new MessageCenterActivity();
		fragment.setIndexArgument(pos);
		return fragment;
	}

	public static void bindFragment(NoticeFragment nt) {
		ntFragment = nt;
	}
	
	public static void bindFragment(RMFragment rm) {
		rmFragment = rm;
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(logTag, "onCreateView");
		MainActivity.setMessageFragment(this);

		final View view = inflater.inflate(R.layout.fragment_message, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.setMessageFragment(this);
		View view = this.getView();
		// The order matters: initFragments builds pagerAdapter, and bindListeners then needs both
		// it and the views found by bindViews.
		this.bindViews(view);
		this.initFragments(); // init the fragments
		this.bindListeners(); // bind listeners to widgets
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onTabReselected() {
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.rm_radiobtn:
			rmFragment.restoreListState();
			break;
		case R.id.nt_radiobtn:
			ntFragment.restoreListState();
			break;
		}
	}
	
	@Override
	protected void stopPlayback() {
		super.stopPlayback();
		if (radioGroup != null) {
			switch (radioGroup.getCheckedRadioButtonId()) {
			case R.id.rm_radiobtn: { // 滚回新回复
				if (rmFragment != null) {
					// On the replies tab, new events scroll the list back; with none, the list is
					// only told its data changed.
					if (NotificationCounter.getInstance(getActivity()).getNewEvents() > 0) {
						rmFragment.restoreListState();
					} else {
						rmFragment.notifyAdapterChanged();						
					}
				}
				break;
			}
			case R.id.nt_radiobtn: { // 滚回新通知
				if (ntFragment != null && NotificationCounter.getInstance(getActivity()).getNewNotices() > 0)
					ntFragment.restoreListState();
				break;
			}
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.v(logTag, "onCheckedChanged:" + isChecked);
		super.onCheckedChanged(buttonView, isChecked);
	}
	
	private void initFragments() {
		
		// Replaces the static fragments each time the view is built, so earlier bindFragment calls
		// are overwritten.
		rmFragment = RMFragment.newInstance(1);
		
		ntFragment = NoticeFragment.newInstance(2);
		
		// build the pager's adapter
		final ArrayList fragments = new ArrayList();
		// List order sets page order: index 0 must match RADIO_RM and index 1 RADIO_NT.
		fragments.add(0, rmFragment);
		fragments.add(1, ntFragment);

		pagerAdapter = new MessagePagerAdapter(getChildFragmentManager(), fragments);
	}

	/**
	 * Bind all the view to instance variable.
	 */
	private void bindViews(final View view) {
		radioGroup = (RadioGroup) view.findViewById(R.id.mes_radiogroup);
		titleLayout = view.findViewById(R.id.Title_Message);
		ntTipView = (ImageView) view.findViewById(R.id.new_nt_message_tip);
		rmTipView = (ImageView) view.findViewById(R.id.new_rm_message_tip);
		viewPager = (ViewPager) view.findViewById(R.id.message_pager);
		rmRadioButton = (RadioButton) view.findViewById(R.id.rm_radiobtn);
		ntRadioButton = (RadioButton) view.findViewById(R.id.nt_radiobtn);
	}

	private void bindListeners() {
		// ViewPager raises a limit below 1 to its default of 1.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(pagerAdapter);
		radioGroup.setOnCheckedChangeListener(this);
		viewPager.setOnPageChangeListener(this);
		
		rmRadioButton.setOnClickListener(this);
		ntRadioButton.setOnClickListener(this);
		
		// Replays tips set by showNtTip or showRmTip before the tip views were bound.
		if (this.pendingNtTip > 0) {
			showNtTip(pendingNtTip);
		}
		
		if (this.pendingRmTip > 0) {
			showRmTip(pendingRmTip);
		}
		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stops playback, notes that the user switched, then moves the pager; checking the replies
		// button hides the notices clear button, and checking the notices button marks the replies
		// fragment hidden.
		MusicUtils.stop();
		userSwitching = true;
		switch (checkedId) {
		case R.id.rm_radiobtn: // RM
			ntFragment.hideClearButton();
			viewPager.setCurrentItem(RADIO_RM);
			rmFragment.onTabShown();
			if (NotificationCounter.getInstance(getActivity()).getNewEvents() > 0) {
				rmFragment.restoreListState();
			}
			break;
		case R.id.nt_radiobtn:
			rmFragment.onTabHidden();
			viewPager.setCurrentItem(RADIO_NT);
			ntFragment.updateClearButton();
			if (NotificationCounter.getInstance(getActivity()).getNewNotices() > 0) {
				ntFragment.restoreListState();				
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		userSwitching = false;
		MusicUtils.stop();
		// Pages map to RadioGroup children by index, so the group's child order must match the
		// pager. Checking the button fires onCheckedChanged(RadioGroup, int), which sets
		// userSwitching back to true.
		if (radioGroup.getCheckedRadioButtonId() != radioGroup.getChildAt(arg0)
				.getId()) {
			RadioButton rb = (RadioButton) radioGroup.getChildAt(arg0);
			rb.setChecked(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Stores the count and shows the tip at once if the view exists; otherwise bindListeners shows
	 * it later.
	 */
	public void showNtTip(int notice) {
		this.pendingNtTip = notice;
		if (ntTipView != null) {
			ntTipView.setVisibility(View.VISIBLE);
		}
	}

	public void showRmTip(int notice) {
		this.pendingRmTip = notice;
		if (rmTipView != null) {
			rmTipView.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	protected void handleWorkerMessage(Message message) {
		
	}


	@Override
	public void onClick(View arg0) {
		// Only clicks on the button that is already checked count. The first such click with
		// userSwitching false just sets it; while it is true, each click scrolls the shown list
		// back through restoreListState.
		if (radioGroup.getCheckedRadioButtonId() == arg0.getId()) {
			if (userSwitching) {
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.rm_radiobtn:
					rmFragment.restoreListState();
					break;
				case R.id.nt_radiobtn:
					ntFragment.restoreListState();
					break;
				}					
			} else {
				userSwitching = true;
			}
		}
	}
	
	
	/**
	 * Compares against the RadioGroup's checked id, so it needs onActivityCreated to have run.
	 */
	public boolean isTabChecked(int btnId){
		
		if(radioGroup.getCheckedRadioButtonId()== btnId)
			return true;
		else
			return false;		
	}
}
