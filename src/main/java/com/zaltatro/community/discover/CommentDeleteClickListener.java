/*
 * Confirms a comment delete from a dialog. It removes the comment at the stored position from the
 * adapter and hands it to the activity's worker as message 2. It stops playback if that comment's
 * voice is playing, then updates the comment layout and the list.
 */
package com.zaltatro.community.discover;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.framework.player.MusicUtils;

/**
 * @ClassName: CommentDeleteClickListener
 * @Description: 删除评论监听器
 */
class CommentDeleteClickListener implements View.OnClickListener {
    final OpenTopicActivity outerActivity;
    private final CommonDialog dialog;
    /**
     * Adapter index captured when the dialog was built; it is used as is at click time, so the
     * list must not have shifted in between.
     */
    private final int position;

    CommentDeleteClickListener(OpenTopicActivity outerActivity, CommonDialog dialog, int position) {
        this.outerActivity = outerActivity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        outerActivity.enableCommentButton();

        Comment comment = (Comment) outerActivity.commentAdapter.getComments().remove(position);
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putParcelable("comment_key", comment);
        msg.setData(data);
        msg.what = 2;
        outerActivity.sendWorkerMessage(msg);

        // 正在播放被删除的评论语音时停止播放
        String currentUrl = MusicUtils.getCurrentPath();
        // The comment's content serves as its voice path, so a case-insensitive match with the
        // player's current path means this comment is playing.
        if (!TextUtils.isEmpty(currentUrl)
                && currentUrl.equalsIgnoreCase(comment.getContent())) {
            MusicUtils.stop();
        }

        if (outerActivity.commentAdapter.getCount() <= 0) {
            outerActivity.commentLayout.setVisibility(View.INVISIBLE);
        } else {
            outerActivity.commentLayout.setVisibility(View.VISIBLE);
        }
        outerActivity.commentAdapter.notifyDataSetChanged();
    }

}
