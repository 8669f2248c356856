/*
 * Empties the notice list in memory and in noticeDao and stops further paging. It then refreshes
 * the adapter if one exists and sends 65538 to the fragment.
 */
package com.zaltatro.community.messagecenter.fragment;

import android.view.View;

class MessageClearClickListener implements View.OnClickListener {

	final NoticeFragment fragment;

	MessageClearClickListener(final NoticeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {

		fragment.notices.clear();
		fragment.hasMore = false;
		fragment.noticeDao.deleteAll();
		if (fragment.adapter != null) {
			fragment.adapter.notifyDataSetChanged();
		}

		fragment.sendMessage(65538);
	}

}
