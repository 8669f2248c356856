/*
 * Appends the next page of up to eight notices to NoticeFragment's list on a worker thread,
 * starting from the last notice already shown. When offline it reads only the local table;
 * otherwise it fetches from the server and merges through mergeNotices. It always ends by posting
 * 65542, the fragment's msgLoadMoreDone, so the load-more footer stops whatever the outcome.
 */
package com.zaltatro.community.messagecenter.fragment;

import com.zaltatro.community.db.entity.Notice;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.NetworkUtils;

import java.util.List;

class NoticeLoadMoreTask implements Runnable {

	final NoticeFragment fragment;
	NoticeLoadMoreTask(NoticeFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The next page starts after the last notice already in the list.
		long startTime = ((Notice) this.fragment.notices.get(this.fragment.notices.size() - 1))
				.getSenderId();
		if (!NetworkUtils.isNetworkAvailable(this.fragment.getActivity())) {
			// Offline: hasMore depends only on whether the local table still held a full page of
			// 8.
			List localNotices = this.fragment.noticeDao.queryPage(this.fragment.messageRequest
					.getUserKey(),startTime,8);
			if (localNotices.size() < 8) {
				this.fragment.hasMore = false;
			} else {
				this.fragment.hasMore = true;
			}
			this.fragment.notices.addAll(localNotices);
		} else {
			try {
				List remoteNotices = this.fragment.messageRequest
						.fetchNotices(startTime, 8).getNotices();
				if (remoteNotices != null) {
					// hasMore follows the remote page size, while the list grows by the merged
					// local page; for example, 8 fetched keeps hasMore true and up to 8 stored
					// rows are appended.
					if (remoteNotices.size() < 8) {
						this.fragment.hasMore = false;
					} else {
						this.fragment.hasMore = true;
					}
					this.fragment.notices.addAll(this.fragment. mergeNotices(remoteNotices,
							startTime));
				} else {
					this.fragment.hasMore = false;
				}
			} catch (Exception e) {
				if (e instanceof RequestException) {
					this.fragment.showToast("网络错误，请检查网络后再试");
				} else {
					this.fragment.showToast("数据库操作错误，请卸载重装后再试");
				}
			}
		}
		this.fragment.sendMessage(65542);
	}
}
