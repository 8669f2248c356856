/*
 * Performs a pull-down refresh for NoticeFragment: it always loads from the network, posts 65540
 * (msgLoadDone) with a 300 ms delay and records the new sync time.
 */
package com.zaltatro.community.messagecenter.fragment;

import java.util.Date;

class NoticeSyncTask implements Runnable {
	final NoticeFragment fragment;
	NoticeSyncTask(NoticeFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void run() {
		fragment.loadFromNetwork();
		fragment.sendMessageDelayed(65540);
		fragment.lastSyncDate = new Date();
		fragment.preferences.setNtLastRefreshTime(fragment.lastSyncDate.getTime());
	}
}
