/*
 * Keeps TrendFragment's topic list in step with broadcasts about playback, avatars, deletion,
 * sending and comment counts. Each action edits the adapter's list in place and then notifies the
 * adapter. Topics being sent are found by title, and others by global id. Nothing happens until
 * the fragment has built both its adapter and its list view.
 */
package com.zaltatro.community.voicecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Topic;

import java.util.Date;
import java.util.List;

/**
 * 接收话题相关的广播并更新动态列表
 * */
class TrendReceiver extends BroadcastReceiver {

    final TrendFragment fragment;

    TrendReceiver(TrendFragment torrentFragment) {
        fragment = torrentFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A broadcast that arrives before the views exist has nothing to update, so it is dropped.
        if (fragment.adapter == null || fragment.listView == null) {
            return;
        }

        if ("com.zaltatro.community.music.metachanged".equals(action)) {
            // 音频状态变更
            fragment.adapter.notifyDataSetChanged();
        } else if ("com.zaltatro.community.delete_topic".equals(action)) {
            long topicId = intent.getLongExtra("topicid", -1L);
            fragment.removeTopic(topicId);
        } else if ("com.zaltatro.community.topic_send".equals(action)) {
            // 需要保证每次发送话题说说后此话题是在一次最前面显示
            Topic sendTopic = intent.getParcelableExtra("topic_key");

            // 如果不存在，那么则加入到其中
            if (fragment.findTopic(sendTopic.getTitle()) == null) {
                fragment.lastDate = new Date();
                fragment.adapter.setCurrentTime(fragment.lastDate);
                fragment.saveLastDate();
                // 还在发送状态的时候sendTopic的flag默认为0,状态为发送中
                sendTopic.setFlag(0);
                // 获取adapter中的话题列表，然后再往列表最前面添加
                fragment.adapter.isOverLimit().add(0, sendTopic);
                fragment.adapter.notifyDataSetChanged();
                // 重新定位
                fragment.listView.setSelection(0);
            }

            // The empty hint is set again after a possible insert, because the list may have been
            // empty before.
            if (fragment.adapter.getCount() > 0) {
                fragment.getView().findViewById(R.id.voiceListEmpty).setVisibility(View.INVISIBLE);
            } else {
                fragment.getView().findViewById(R.id.voiceListEmpty).setVisibility(View.VISIBLE);
            }
        } else if ("com.zaltatro.community.topic_send_success".equals(action)) {
            Topic topic = intent.getParcelableExtra("topic_key");
            if (topic != null) {

                List<Topic> topics = fragment.adapter.isOverLimit();
                for (int i = 0; i < topics.size(); i++) {
                    // Only the first row with the same title is replaced. It is replaced with
                    // topic.copy() marked with flag 1, and no row is added when no title matches.
                    if (topics.get(i).getTitle().equals(topic.getTitle())) {
                        // 复制当前的topic到adapter中
                        topic = topic.copy();
                        topic.setFlag(1);
                        fragment.adapter.isOverLimit().set(i, topic);

                        fragment.adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if ("com.zaltatro.community.topic_send_fail".equals(action)) {
            Topic topic = intent.getParcelableExtra("topic_key");
            if (topic != null) {
                // A failed send marks the row with the same title as flag 2, which openTopicDetail
                // reports as failed.
                fragment.updateTopicStatus(topic.getTitle(), 2);
            }
        } else if ("com.zaltatro.community.change_head".equals(action)) {
            // 更新下即可
            fragment.adapter.notifyDataSetChanged();
        } else if ("com.zaltatro.community.trend_update_comments".equals(action)) {
            // The topic id defaults to -1 and the reply count to 0 when the extras are missing.
            // The count is stored through setStatus on the topic with that global id.
            long topicId = intent.getLongExtra("topicKeyLong", -1L); // 评论的话题id

            // 更新话题的评论数
            int replyNum = intent.getIntExtra("replyNum", 0);

            Topic topic = fragment.findTopicById(topicId);
            if (topic != null) {
                topic.setStatus(replyNum);
                fragment.adapter.notifyDataSetChanged();
            }
        } else if ("com.zaltatro.community.topic_again_send".equals(action)) {
            Topic topic = intent.getParcelableExtra("topic_key");
            // A resend puts the row with the same title back to flag 0, the sending state.
            fragment.updateTopicStatus(topic.getTitle(), 0);
        }
    }
}
