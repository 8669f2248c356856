/*
 * Loads from the network when the notification counter reports new events, and from local storage
 * otherwise. It then sends 65537 to the fragment and records the finish time in memory and in
 * preferences.
 */
package com.zaltatro.community.messagecenter.fragment;

import com.zaltatro.community.messagecenter.notify.NotificationCounter;

import java.util.Date;

class ReloadRunnable implements Runnable {

	final RMFragment fragment;

	ReloadRunnable(final RMFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (NotificationCounter.getInstance(fragment.getActivity())
				.getNewEvents() > 0) {
			fragment.loadNetworkMessages();
		} else {
			fragment.loadLocalMessages();
		}
		fragment.sendMessage(65537);

		fragment.lastRefreshDate = new Date();
		fragment.preferences.setRmLastRefreshTime(fragment.lastRefreshDate.getTime());
	}

}
