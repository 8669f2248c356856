/*
 * Confirms deletion of activity.deleteComment. If its content is the path now playing, playback is
 * stopped first, then the delete is done locally or handed to the activity's worker, and the
 * dialog is always dismissed.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.content.Intent;
import android.view.View;

import com.zaltatro.community.db.dao.CommentDao;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.player.MusicUtils;

class DeleteConfirmListener implements View.OnClickListener {
    DeleteConfirmListener(VoiceInfoFragmentActivity activity, CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (activity.deleteComment.getContent().equals(MusicUtils.getCurrentPath())) {
            MusicUtils.stop();
        }
        // A user id of 0 means the local row is deleted by content key and delete-success is
        // broadcast at once with topicKey -1, letting CommentReceiver drop the entry; any other id
        // sends worker message 5.
        if (activity.deleteComment.getUserId() == 0) {
            String fromUserKey = activity.deleteComment.getContent();
            activity.deleteComment.getCreateTime();
            long affect = CommentDao.getInstance().deleteByVoiceKey(fromUserKey);
            VoiceLog.logDebugWithTag("333", "回复删除成功" + " size=" + affect);
            activity.sendBroadcast(new Intent("com.zaltatro.community.comment_delete_success")
                    .putExtra("comment_key", fromUserKey).putExtra("topicKey", -1));
        } else {
            activity.sendWorkerEmptyMessage(5);
        }
        dialog.dismiss();
    }

    final VoiceInfoFragmentActivity activity;
    private final CommonDialog dialog;
}
