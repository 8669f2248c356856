/*
 * Applies a like type picked in the popup to one topic. It updates the tapped row's like count and
 * icon at once, and hands the change to the fragment's worker thread as a message with what 4. The
 * fragment, the topic and the tapped like view are fixed when the listener is created in
 * TrendFragment.onClick.
 */
package com.zaltatro.community.voicecenter;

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

class LikeSelectListener implements PopupLikeView.OnItemSelectedListener {
    private final Topic topic;
    private final View anchorView;

    final TrendFragment fragment;

    LikeSelectListener(TrendFragment trendFragment, Topic topic, View anchorView) {
        fragment = trendFragment;
        this.topic = topic;
        this.anchorView = anchorView;
    }

    @Override
    public void onItemSelected(String result) {
        // 异步处理数据的改变
        Message m = new Message();
        Bundle data = new Bundle();
        // The message carries the current user's id, the topic's picture URL, the chosen like type
        // and the topic itself.
        data.putLong("topic_userid", UserHolder.getCurrentUser().getUserId());
        data.putString("topic_userid_headKey", topic.getPicUrl());
        data.putString("topic_like_type", result);
        data.putParcelable("topic", topic);
        m.setData(data);
        m.what = 4;

        // 尚未点过赞时，赞的数量加一
        if (topic.getSortOrder() == 0) {
            // The count view is reached only through the trend_like_view_key tag. Without that
            // tag, neither the count nor sortOrder changes.
            if (anchorView.getTag(R.id.trend_like_view_key) != null) {
                topic.setType((topic.getType() + 1));
                TextView tvLikeNum = (TextView) ((View) anchorView.getTag(R.id.trend_like_view_key)).findViewById(R.id.tv_like_count);
                // The type field holds the like count. For example, 99999 becomes 100000 and shows
                // "100000", while 100000 becomes 100001 and shows "100000+".
                if (topic.getType() > 100000) {
                    tvLikeNum.setText("100000" + "+");
                } else {
                    tvLikeNum.setText(String.format("%d", topic.getType()));
                }
                topic.setSortOrder(1);
            }
        }

        // The district field stores the chosen like type on the topic.
        topic.setDistrict(new String(result));
        // 将赞的动作发送给子线程进行处理
        fragment.workerHandler.sendMessage(m);

        AppUtils.setLikeImage(fragment.getActivity(), (ImageView) anchorView.findViewById(R.id.iv_like), result);
    }
}
