/*
 * Click handler for comment rows in OpenTopicActivity. It resends a failed comment or toggles
 * voice playback, reading the Comment from the clicked view's tag under R.id.comment_key.
 */
package com.zaltatro.community.discover;

import android.view.View;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.community.views.VoiceView;

/**
 * @ClassName: TopicItemClickListener
 * @Description: 发送失败重新发送
 */
class TopicItemClickListener implements View.OnClickListener {
    final OpenTopicActivity outerActivity;

    TopicItemClickListener(OpenTopicActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public void onClick(View v) {
        // An open like popup takes priority: the click only closes it and does nothing else.
        if (outerActivity.likePopup != null && outerActivity.likePopup.isShowing()) {
            outerActivity.likePopup.dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_send_fial:
                if (v.getTag(R.id.comment_key) != null) {
                    Comment comment = (Comment) v.getTag(R.id.comment_key);
                    if (comment != null) {
                        // Resends by content with 0 as the second argument, then sets top to 1,
                        // undoing the failed mark 2 set by CommentBroadcastReceiver.
                        outerActivity.publishCommentById(comment.getContent(), 0);
                        comment.setTop(1);
                        outerActivity.commentAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.myvoiceview:
                if (v.getTag(R.id.comment_key) != null) {
                    Comment comment = (Comment) v.getTag(R.id.comment_key);
                    // The comment's content is passed as the voice source to toggle on the tapped
                    // VoiceView.
                    AudioRouteUtil.toggleVoice((VoiceView) v, comment.getContent());
                }
                break;
        }
    }
}
