/*
 * Handles a like or dislike chosen in the popup. It stores the choice in the topic, raises the
 * shown like count once, and sends message 4 to the fragment's work handler with the user id,
 * picture key, choice and topic. Finally it swaps the item's like image.
 */
package com.zaltatro.community.mycenter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.views.PopupLikeView;

class LikeSelectedCallback implements PopupLikeView.OnItemSelectedListener {
  
  final MyFragment fragment;
  
  private final Topic topic;
  private final View itemView;
  
  LikeSelectedCallback(MyFragment fragment, Topic topic,View itemView){
    this.fragment=fragment;
    this.topic = topic;
    this.itemView = itemView;
  }

	@Override
	public void onItemSelected(String name) {
		Message msg = new Message();
		Bundle data = new Bundle();
		// The current user is dereferenced directly, so one must be set.
		data.putLong("topic_userid", UserHolder.getCurrentUser().getUserId());
		data.putString("topic_userid_headKey", topic.getPicUrl());
		data.putString("topic_like_type", name);
		topic.setDistrict(name);// 喜欢或者不喜欢
		data.putParcelable("topic", topic);
		msg.setData(data);
		msg.what = 4;
		// sortOrder 0 marks a topic not yet counted, and setting it to 1 below keeps later
		// selections from counting again. Only items tagged with a like view are counted.
		if (topic.getSortOrder() == 0
				&& itemView.getTag(R.id.trend_like_view_key) != null) {
			topic.setType(topic.getType() + 1);
			TextView like_count_text = (TextView) ((View) itemView
					.getTag(R.id.trend_like_view_key))
					.findViewById(R.id.tv_like_count);
			// The text caps at 100000+: 99999 becomes 100000 and shows 100000, while 100000
			// becomes 100001 and shows 100000+.
			if (topic.getType() > 100000) {
				like_count_text.setText("100000+");
			} else {
				like_count_text.setText(String.format("%d", topic.getType()));
			}
			topic.setSortOrder(1);
		}
		fragment.workHandler.sendMessage(msg);
		// 设置喜欢不喜欢的图片
		AppUtils.setLikeImage(fragment.getActivity(),
		    (ImageView) itemView.findViewById(R.id.iv_like), name);
	}

}
