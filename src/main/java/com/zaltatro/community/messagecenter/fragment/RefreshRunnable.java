/*
 * Reloads messages from the network and sends 65538 to the fragment. Only then does it stamp the
 * finish time in memory and in preferences, in epoch milliseconds.
 */
package com.zaltatro.community.messagecenter.fragment;

import java.util.Date;

class RefreshRunnable implements Runnable {

	final RMFragment fragment;

	RefreshRunnable(final RMFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.loadNetworkMessages();
		fragment.sendMessage(65538);

		fragment.lastRefreshDate = new Date();
		fragment.preferences.setRmLastRefreshTime(fragment.lastRefreshDate.getTime());
	}

}
