/*
 * Applies each comment broadcast to the open voice-info screen. Depending on the action, it adds,
 * marks, updates or removes entries in the activity's comment adapter, keeps the reply total in
 * replyStats, and updates the header for a new avatar. Each list branch edits the adapter's own
 * list in place and then calls notifyDataSetChanged so the view redraws. Entries are matched by
 * content string, and only the first equal entry is touched.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.user.UserHolder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads and writes the activity's package-visible fields directly, so topic, currentUser and
 * commentAdapter must be set before any broadcast arrives.
 */
class CommentReceiver extends BroadcastReceiver {
    CommentReceiver(VoiceInfoFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Appends the new comment, refreshes the adapter and switches the activity to its list
        // content.
        if ("com.zaltatro.community.comment_to_voiceinfo".equals(action)) {
            Comment comment = intent.getParcelableExtra("comment_key");
            activity.commentAdapter.addComment(comment);
            activity.commentAdapter.notifyDataSetChanged();
            activity.showListContent();
        } else if ("com.zaltatro.community.comment_send_fail".equals(action)) {
            Comment comment = intent.getParcelableExtra("comment_key");
            // Scans for the first comment whose content equals the failed one, and only that entry
            // gets top set to 2. If nothing matches, the list is unchanged but still refreshed.
            Iterator iter = activity.commentAdapter.getComments().iterator();
            //失败的状态
            while (iter.hasNext()) {
                Comment cmt = (Comment) iter.next();
                if (cmt.getContent().equals(comment.getContent())) {
                    cmt.setTop(2);
                    break;
                }
            }
            activity.commentAdapter.notifyDataSetChanged();
        } else if ("com.zaltatro.community.comment_no_exist".equals(action)) {
            // This branch marks entries the same way as the send-fail branch, but first shows a
            // toast, which appears even when no entry matches.
            activity.showToast("你所回复的消息已经删除");
            Comment comment = intent.getParcelableExtra("comment_key");
            Iterator iter = activity.commentAdapter.getComments().iterator();
            //失败的状态
            while (iter.hasNext()) {
                Comment cmt = (Comment) iter.next();
                if (cmt.getContent().equals(comment.getContent())) {
                    cmt.setTop(2);
                    break;
                }
            }
            activity.commentAdapter.notifyDataSetChanged();
        } else if ("com.zaltatro.community.comment_send_success".equals(action)) {
            Comment comment = intent.getParcelableExtra("comment_key");
            // replyStats is created lazily and seeded from topic.getStatus(), so the first success
            // or delete starts from the topic's stored value; for example, status 3 becomes 4
            // after one counted reply.
            if (activity.replyStats == null) {
                activity.replyStats = new CommentReplyCount();
                activity.replyStats.setTotalReplyCount(activity.topic.getStatus());
            }
            int replyCount = (int) activity.replyStats.getTotalReplyCount();
            // pageCursor is filled only while it is still 0, so later successes leave it as the
            // first comment's user id.
            if (activity.pageCursor == 0L) {
                activity.pageCursor = comment.getUserId();
            }
            // The total rises only when the comment's create time equals the topic's global id and
            // the topic's time stamp differs from the current user's id. Otherwise replyCount
            // keeps the old total, which updateReplyCount still receives.
            if (activity.topic.getGlobalId() == comment.getCreateTime()
                    && activity.topic.getTimeStamp() != activity.currentUser.getUserId()) {
                activity.replyStats.setTotalReplyCount((int) activity.replyStats.getTotalReplyCount() + 1);
                replyCount = (int) activity.replyStats.getTotalReplyCount();
                activity.showPrivateReplyNum(replyCount);
            }
            activity.updateReplyCount(comment.getCreateTime(), replyCount);
            Iterator iter = activity.commentAdapter.getComments().iterator();
            while (iter.hasNext()) {
                Comment cmt = (Comment) iter.next();
                // The first local entry with equal content takes the user id carried by the
                // broadcast comment.
                if (cmt.getContent().equals(comment.getContent())) {
                    cmt.setUserId(comment.getUserId());
                    break;
                }
            }
            activity.commentAdapter.notifyDataSetChanged();
            activity.showListContent();
        } else if ("com.zaltatro.community.comment_delete_success".equals(action)) {
            String stringExtra = intent.getStringExtra("comment_key");
            // topicKey falls back to -1 when it is absent. DeleteConfirmListener sends -1, so
            // those deletes reach the decrement below only if the topic's global id is -1.
            Long fromTopicKey = intent.getLongExtra("topicKey", -1);
            if (activity.replyStats == null) {
                activity.replyStats = new CommentReplyCount();
                activity.replyStats.setTotalReplyCount(activity.topic.getStatus());
            }
            int replyCount = (int) activity.replyStats.getTotalReplyCount();
            if (fromTopicKey.longValue() == activity.topic.getGlobalId()
                    && activity.topic.getTimeStamp() != activity.currentUser.getUserId()) {
                if (activity.replyStats == null) {
                    activity.replyStats = new CommentReplyCount();
                    activity.replyStats.setTotalReplyCount(activity.topic.getStatus());
                }
                // Math.max keeps the total at 0 or above: 4 becomes 3, while 0 stays 0.
                activity.replyStats.setTotalReplyCount(Math.max(0, (int) activity.replyStats.getTotalReplyCount() - 1));
                replyCount = (int) activity.replyStats.getTotalReplyCount();
                activity.showPrivateReplyNum(replyCount);
            }
            activity.updateReplyCount(fromTopicKey, replyCount);
            ArrayList list = activity.commentAdapter.getComments();
            int index = -1;
            // Finds the first entry whose content equals the key. A null key matches nothing, so
            // the failure toast is shown.
            for (int i = 0, length = list.size(); i < length; ++i) {
                Comment comment = (Comment) list.get(i);
                if (stringExtra == null || !stringExtra.equals(comment.getContent())) {
                    continue;
                }
                index = i;
                break;
            }
            // Removal happens by index after the scan, so the list is not changed while it is
            // being iterated.
            if (index != -1) {
                list.remove(index);
                activity.commentAdapter.notifyDataSetChanged();
                activity.showToast("删除成功");
            } else {
                activity.showToast("删除失败");
            }
        } else if ("com.zaltatro.community.comment_delete_fail".equals(action)) {
            activity.showToast("删除失败");
        } else if ("com.zaltatro.community.change_head".equals(action)) {
            // The name and head url are read once, then copied to the header when the topic's time
            // stamp equals the user's id, and to every comment whose reply count equals that id.
            String userName = UserHolder.getCurrentUser().getUserName();
            String userHead = UserHolder.getCurrentUser().getHeadUrl();

            if (activity.topic.getTimeStamp() == UserHolder.getCurrentUser().getUserId()) {
                activity.usernameText.setText(userName);
                activity.loadAssetBitmap(userHead);
            }
            ArrayList list = activity.commentAdapter.getComments();
            for (int i = 0, length = list.size(); i < length; ++i) {
                Comment comment = (Comment) list.get(i);
                if (UserHolder.getCurrentUser().getUserId() == comment.getReplyCount()) {
                    comment.setUserName(userName);
                    comment.setUserHead(userHead);
                }
            }
            activity.commentAdapter.notifyDataSetChanged();
        }
    }

    final VoiceInfoFragmentActivity activity;
}
