/*
 * Performs the first notice load when NoticeFragment's activity is created. It hits the network
 * only if the counter reports new notices and otherwise reads the local table. It then posts
 * 65538, the fragment's msgRefreshed, with a 300 ms delay and records the sync time in the field
 * and the stored preferences.
 */
package com.zaltatro.community.messagecenter.fragment;

import com.zaltatro.community.messagecenter.notify.NotificationCounter;

import java.util.Date;

class NoticeRefreshTask implements Runnable {
	final NoticeFragment fragment;

	NoticeRefreshTask(NoticeFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (NotificationCounter.getInstance(fragment.getActivity())
				.getNewNotices() > 0) {
			fragment.loadFromNetwork();
		} else {
			fragment.loadFromLocal();
		}
		fragment.sendMessageDelayed(65538);
		fragment.lastSyncDate = new Date();
		fragment.preferences.setNtLastRefreshTime(fragment.lastSyncDate.getTime());
	}
}
