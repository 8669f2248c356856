/*
 * Opens UserInfoActivity for the sender of the clicked notice row.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.zaltatro.community.db.entity.Notice;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.mycenter.UserInfoActivity;

class AvatarClickListener implements View.OnClickListener {

	final NoticeAdapter adapter;

	AvatarClickListener(NoticeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		NoticeAdapter.ViewHolder holder = (NoticeAdapter.ViewHolder) v.getTag();
		Notice notice = (Notice) adapter.notices.get(holder.position);
		// The Topic only carries data: it holds the notice's create time as its timestamp and the
		// sender name as its content, passed under the "topic_key" extra.
		Topic topic = new Topic();
		topic.setTimeStamp(notice.getCreateTime());
		topic.setContent(notice.getSenderName());
		Intent i = new Intent(adapter.context3, UserInfoActivity.class);
		i.putExtra("topic_key", (Parcelable) topic);
		adapter.context3.startActivity(i);
	}

}
