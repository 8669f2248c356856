/*
 * Handles the agree button of a friend-request row: marks the row's position as pending, queues a
 * FriendRequestTask with action 0 on the adapter's executor, and swaps the agree button for a
 * spinner while disabling ignore.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.view.View;

import com.zaltatro.community.db.entity.Notice;

class AgreeClickListener implements View.OnClickListener {
	final NoticeAdapter adapter;

	AgreeClickListener(NoticeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		NoticeAdapter.ViewHolder holder = (NoticeAdapter.ViewHolder) v.getTag();
		final Notice notice = (Notice) adapter.notices.get(holder.position);
		// mark the row as pending
		adapter.pendingRequests.put(Integer.valueOf(holder.position), Integer.valueOf(0x10001));
		// The notice's create time, send time and sender id fill the task's userId, noticeId and
		// token in that order.
		NoticeAdapter.FriendRequestTask task = adapter.new FriendRequestTask(notice.getCreateTime(),
				notice.getSendTime(), notice.getSenderId(), 0, holder.position);
		adapter.executor.execute(task);
		holder.agreeButton.setVisibility(8);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.ignoreButton.setEnabled(false);
	}
}
