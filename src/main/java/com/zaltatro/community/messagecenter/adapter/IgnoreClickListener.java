/*
 * Handles the ignore button of a friend-request row: marks the row pending, queues a
 * FriendRequestTask with action 1, hides the ignore button behind a spinner and disables agree.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.view.View;

import com.zaltatro.community.db.entity.Notice;

class IgnoreClickListener implements View.OnClickListener {
	final NoticeAdapter adapter;

	IgnoreClickListener(NoticeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		NoticeAdapter.ViewHolder holder = (NoticeAdapter.ViewHolder) v.getTag();
		final Notice notice = (Notice) adapter.notices.get(holder.position);
		// mark the row as pending
		adapter.pendingRequests.put(Integer.valueOf(holder.position), Integer.valueOf(0x10001));
		// Arguments follow the same order as AgreeClickListener; only the action differs.
		NoticeAdapter.FriendRequestTask task = adapter.new FriendRequestTask(notice.getCreateTime(),
				notice.getSendTime(), notice.getSenderId(), 1, holder.position);
		adapter.executor.execute(task);
		holder.ignoreButton.setVisibility(8);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.agreeButton.setEnabled(false);
	}
}
