/*
 * Fetches the next page of messages after the last one shown, from the server when a network is
 * available and from the local database otherwise. The last item's group id is the paging cursor
 * and 5 is the page size, and the fragment is sent 65539 at the end in every case.
 */
package com.zaltatro.community.messagecenter.fragment;

import com.zaltatro.community.db.entity.MessageEx;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.NetworkUtils;

import java.util.List;

class LoadMoreRunnable implements Runnable {

	final RMFragment fragment;

	LoadMoreRunnable(final RMFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Throws on an empty list, because get(size - 1) becomes get(-1) before any loading
		// starts.
		final long groupId = ((MessageEx) fragment.messages.get(fragment.messages.size() - 1)).getGroupId();
		if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
			try {
				List<MessageEx> messages = fragment.messageRequest.fetchMessages(groupId, 5).getMessages();
				if (messages != null) {
					// A short page marks the end: 5 rows keep hasMore true, while 3 rows set it
					// false.
					if (messages.size() < 5) {
						fragment.hasMore = false;
					} else {
						fragment.hasMore = true;
					}
					fragment.messages.addAll(fragment.mergeMessages(messages, groupId));
				} else {
					fragment.hasMore = false;
				}
			} catch (Exception e) {
				// On failure the list and hasMore stay as they were, and 65539 is still sent. The
				// toast reports a network error for a RequestException and a database error for
				// anything else.
				if (e instanceof RequestException) {
					fragment.showToast("网络错误，请检查网络后再试");
				} else {
					fragment.showToast("数据库操作错误，请卸载重装后再试");
				}
			}
		} else {
			List<MessageEx> messages = fragment.rmDao.queryUserMessages(fragment.messageRequest.getUserKey(), groupId, 5);
			if (messages.size() < 5) {
				fragment.hasMore = false;
			} else {
				fragment.hasMore = true;
			}
			fragment.messages.addAll(messages);
		}
		fragment.sendMessage(65539);
	}

}
