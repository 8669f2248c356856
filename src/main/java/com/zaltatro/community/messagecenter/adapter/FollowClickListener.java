/*
 * Handles the follow button shown on an agreed request: marks the row pending, queues a
 * FriendRequestTask with action 2 and swaps the button for a spinner, leaving the ignore button as
 * it is.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.view.View;

import com.zaltatro.community.db.entity.Notice;

class FollowClickListener implements View.OnClickListener {
	final NoticeAdapter adapter;

	FollowClickListener(NoticeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		NoticeAdapter.ViewHolder holder = (NoticeAdapter.ViewHolder) v.getTag();
		final Notice notice = (Notice) adapter.notices.get(holder.position);
		// mark the row as pending
		adapter.pendingRequests.put(Integer.valueOf(holder.position), Integer.valueOf(0x10001));
		// Unlike the agree and ignore listeners, send time comes before create time in the first
		// two arguments.
		NoticeAdapter.FriendRequestTask task = adapter.new FriendRequestTask(notice.getSendTime(), notice.getCreateTime(), notice
				.getSenderId(), 2, holder.position);
		adapter.executor.execute(task);
		holder.agreeButton.setVisibility(8);
		holder.progressBar.setVisibility(View.VISIBLE);
	}
}
