/*
 * Keeps OpenTopicActivity's comment list in step with comment broadcasts. A new comment goes to
 * the top of the list, and a failed send marks the matching entry. A successful send replaces the
 * matching entry, and a successful delete removes it. Entries are matched only by equal content,
 * and only the first match is touched. The adding and deleting branches then show or hide the
 * comment layout by the adapter count, and the adapter is notified to redraw.
 */
package com.zaltatro.community.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaltatro.community.db.entity.Comment;

import java.util.Date;
import java.util.List;

/**
 * @ClassName: CommentBroadcastReceiver
 * @Description: 评论广播接收类
 */
class CommentBroadcastReceiver extends BroadcastReceiver {
    final OpenTopicActivity outerActivity;

    CommentBroadcastReceiver(OpenTopicActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zaltatro.community.comment_to_discover".equals(action)) {
            Comment comment = intent.getParcelableExtra("comment_key");
            // Index 0 puts the newest comment first in the list.
            outerActivity.commentAdapter.getComments().add(0, comment);
            if (outerActivity.commentAdapter.getCount() > 0) {
                outerActivity.commentLayout.setVisibility(View.VISIBLE);
            } else {
                outerActivity.commentLayout.setVisibility(View.INVISIBLE);
            }
            outerActivity.commentAdapter.notifyDataSetChanged();
        } else if ("com.zaltatro.community.comment_send_fail".equals(action)) {
            Comment comment = intent.getParcelableExtra("comment_key");
            List<Comment> commentList = outerActivity.commentAdapter.getComments();
            for (int i = 0; i < commentList.size(); i++) {
                // Content is the only key, so two comments with equal text resolve to whichever
                // comes first in list order.
                if (commentList.get(i).getContent().equals(comment.getContent())) {
                    // Top value 2 marks the failed send; TopicItemClickListener sets it back to 1
                    // when the user resends.
                    commentList.get(i).setTop(2);
                    outerActivity.commentAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // The comment button is enabled again in both the failure and the success branch,
            // whether or not a match was found.
            outerActivity.enableCommentButton();
        } else if ("com.zaltatro.community.comment_send_success".equals(action)) {
            Comment comment = intent.getParcelableExtra("comment_key");
            List<Comment> commentList = outerActivity.commentAdapter.getComments();
            for (int i = 0; i < commentList.size(); i++) {
                if (commentList.get(i).getContent().equals(comment.getContent())) {
                    // The adapter's current time is set only when a match is found, just before
                    // the entry is swapped for the broadcast comment.
                    outerActivity.commentAdapter.setCurrentTime(new Date());
                    commentList.set(i, comment);
                    outerActivity.commentAdapter.notifyDataSetChanged();
                    break;
                }
            }
            outerActivity.enableCommentButton();
        } else if ("com.zaltatro.community.comment_delete_success".equals(action)) {
            // This action carries the content as a String extra under the same key, not a Comment.
            String mssage = intent.getStringExtra("comment_key");
            List<Comment> commentList = outerActivity.commentAdapter.getComments();
            for (int i = 0; i < commentList.size(); i++) {
                if (commentList.get(i).getContent().equals(mssage)) {
                    commentList.remove(i);
                    break;
                }
            }
            // The layout hides once the last comment is gone; notification comes after, so the
            // list redraws without the removed entry.
            if (outerActivity.commentAdapter.getCount() <= 0) {
                outerActivity.commentLayout.setVisibility(View.INVISIBLE);
            } else {
                outerActivity.commentLayout.setVisibility(View.VISIBLE);
            }
            outerActivity.commentAdapter.notifyDataSetChanged();
        }
    }
}
