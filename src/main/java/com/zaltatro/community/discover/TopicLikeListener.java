/*
 * Applies a like chosen from PopupLikeView to a topic row in LatestTalkFragmentActivity. It builds
 * a worker message with what 4 that carries the user id, the topic picture url, the like type and
 * the topic. It raises the row's like count the first time, records the type, then sends the
 * message and swaps the like icon.
 */
package com.zaltatro.community.discover;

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

/**
 * @ClassName: TopicLikeListener
 * @Description: 点赞监听器
 */
class TopicLikeListener implements PopupLikeView.OnItemSelectedListener {
    final LatestTalkFragmentActivity outerActivity;
    private final Topic topic;
    private final View itemView;

    TopicLikeListener(LatestTalkFragmentActivity outerActivity, Topic topic, View itemView) {
        this.outerActivity = outerActivity;
        this.topic = topic;
        this.itemView = itemView;
    }

    @Override
    public void onItemSelected(String type) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putLong("topic_userid", UserHolder.getCurrentUser().getUserId());
        data.putString("topic_userid_headKey", topic.getPicUrl());
        data.putString("topic_like_type", type);
        data.putParcelable("topic", topic);
        msg.setData(data);
        msg.what = 4;

        // Sort order acts as a liked flag: only at 0 is the count raised, and it is set to 1
        // afterwards so a second like does not count again.
        if (topic.getSortOrder() == 0){
            if (this.itemView.getTag(R.id.trend_like_view_key) != null) {
                topic.setType(topic.getType() + 1);
                TextView tvLikeCount = (TextView) ((View) this.itemView.getTag(R.id.trend_like_view_key)).findViewById(R.id.tv_like_count);
                // The type field holds the like count: 99999 becomes 100000 and shows as 100000,
                // while 100000 becomes 100001 and shows as 100000+.
                if (topic.getType() > 100000) {
                    tvLikeCount.setText("100000+");
                } else {
                    tvLikeCount.setText(String.format("%d", topic.getType()));
                }
                topic.setSortOrder(1);
            }
        }
        // The chosen like type is kept in the topic's district field.
        topic.setDistrict(new String(type));

        outerActivity.workerHandler.sendMessage(msg);
        AppUtils.setLikeImage(outerActivity, (ImageView) itemView.findViewById(R.id.iv_like), type);
    }
}
