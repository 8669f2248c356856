/*
 * Calls refreshUserInfo on the shared MessageDao instance when run, holding the
 * RMFragment.MyReceiver it was created with.
 */
package com.zaltatro.community.messagecenter.fragment;

import com.zaltatro.community.db.dao.MessageDao;

class ReceiverCleanupRunnable implements Runnable {

	final RMFragment.MyReceiver receiver;

	ReceiverCleanupRunnable(final RMFragment.MyReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		MessageDao.getInstance().refreshUserInfo();
	}

}
