/*
 * Sends queued comment replies one at a time on a background SendThread and broadcasts each
 * outcome with the comment as a Parcelable extra. For status 0 or 1, the thread uploads the voice
 * file if needed, posts the reply through CommentReplyRequest, and records progress with
 * CommentDao.updateState. A notify method then removes the queue head and broadcasts success,
 * failure or not-exist.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.community.db.dao.CommentDao;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.record.upload.VoiceUploadTask;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.framework.component.log.VoiceLog;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentSendManager {
	private User currentUser;
	private boolean sending = false;
	private Context context;
	private ArrayList pendingComments;
	/**
	 * Ids of queued comments, used to drop duplicate enqueues. Entries leave with their comment,
	 * and the map is cleared when the queue empties.
	 */
	private HashMap pendingKeys;
	private static CommentSendManager instance;
	private long lastInsertResult;
	private boolean uploadSucceeded;

	private CommentSendManager(Context context) {
		this.context = context;
		pendingComments = new ArrayList();
		pendingKeys = new HashMap();
		currentUser = UserHolder.getCurrentUser();
	}

	public synchronized static CommentSendManager getInstance(Context context) {
		if (instance==null) {
			instance = new CommentSendManager(context);
		}
		return instance;
	}

	/**
	 * Only one SendThread is started while sending is true; comments added later are picked up by
	 * the running thread's loop.
	 */
	public synchronized void enqueue(Comment comment)
	{
		if (pendingKeys.get(comment.getId())==null) {
			pendingComments.add(comment);
			pendingKeys.put(comment.getId(), comment.getId());
			if (!sending) {
				sending = true;
				new SendThread().start();
			}
		}
	}

	private synchronized int pendingCount(){return pendingComments.size();}

	private synchronized Comment peekComment(){return (Comment) pendingComments.get(0);}

	/**
	 * Each notify method assumes the given comment is the head, because it removes index 0
	 * together with that comment's id.
	 */
	private synchronized void notifySendFailed(Comment comment)
	{
		pendingComments.remove(0);
		pendingKeys.remove(comment.getId());
		Intent intent = new Intent("com.zaltatro.community.comment_send_fail");
		intent.putExtra("comment_key", (Parcelable) comment);
		context.sendBroadcast(intent);
	}

	private synchronized void notifyNotExist(Comment comment)
	{
		pendingComments.remove(0);
		pendingKeys.remove(comment.getId());
		Intent intent = new Intent("com.zaltatro.community.comment_no_exist");
		intent.putExtra("comment_key", (Parcelable) comment);
		context.sendBroadcast(intent);
	}

	private synchronized void notifySendSuccess(Comment comment)
	{
		pendingComments.remove(0);
		pendingKeys.remove(comment.getId());
		Intent intent = new Intent("com.zaltatro.community.comment_send_success");
		intent.putExtra("comment_key", (Parcelable) comment);
		context.sendBroadcast(intent);
	}

	class SendThread extends Thread {
		@Override
		public void run() {
			while (pendingCount()>0) {
				sending = true;
				Comment comment = peekComment();

				// Status 0 uploads the voice file and sets state 1 for voice comments, then falls
				// through into case 1 to post the reply; text comments or a null hash skip the
				// upload. Status 1 starts at the post. Each break exits only the switch, so the
				// loop continues with the new head.
				switch (comment.getStatus()) {
					case 0:
						VoiceLog.logDebugWithTag("333", "回复语音文件上传");
						if (TextUtils.isEmpty(comment.getExtra())) {
							String voiceHash = comment.getContent();
							if (voiceHash!=null) {
								VoiceUploadTask uploadTask = new VoiceUploadTask(voiceHash, currentUser);
								uploadSucceeded = uploadTask.execute();
								if (!uploadSucceeded) {
									notifySendFailed(comment);
									VoiceLog.logDebugWithTag("333", "语音文件上传失败");
									break;
								}
								lastInsertResult = CommentDao.getInstance().updateState(comment, 1);
								if (lastInsertResult<=0) {
									VoiceLog.logDebugWithTag("333", "语音文件上传成功，更新state=1失败");
									notifySendFailed(comment);
									break;
								}
							}
						}
					case 1:
						VoiceLog.logDebugWithTag("333", "222222222222222222222");
						CommentReplyRequest cmRequest = new CommentReplyRequest(comment);
						CommentReplyRequest.ReplyResult reuseltResult = cmRequest.send();

						if (!reuseltResult.isSuccess()) {
							VoiceLog.logDebugWithTag("333", "回复失败");
							// Error code -1001 goes to the not-exist broadcast; every other error
							// goes to the failure broadcast.
							int errorCode = reuseltResult.getErrorCode();
							switch (errorCode) {
								case -1001:
									notifyNotExist(comment);
									break;
								default:
									notifySendFailed(comment);
									break;
							}
							break;
						}
						
						// The server's reply key comes back in the result comment's userId.
						// Storing it here matters because a non-zero userId is what
						// CommentListAdapter treats as sent.
						long commentKey = reuseltResult.getComment().getUserId();
						if (commentKey<=0) {
							VoiceLog.logDebugWithTag("333", "commentKey");
							notifySendFailed(comment);
							break;
						}
						
						VoiceLog.logDebugWithTag("333", "commentKey="+commentKey);
						comment.setUserId(commentKey);
						lastInsertResult = CommentDao.getInstance().updateState(comment, 2);
						if (lastInsertResult>0) {
							VoiceLog.logDebugWithTag("333", "回复发送成功"+commentKey);
							notifySendSuccess(comment);
							break;
						}else{
							VoiceLog.logDebugWithTag("333", "回复发送成功，更新state=2失败");
							notifySendFailed(comment);
							break;
						}
						
					default:
						break;
				}
			}
			// Rechecked under the lock because enqueue starts no thread while sending is true.
			// Without this, a comment added after the loop's last check would wait until the next
			// enqueue.
			synchronized (CommentSendManager.this) {
				if (pendingCount()>0) {
					new SendThread().start();
				} else {
					pendingKeys.clear();
					sending = false;
				}
			}
		}
	}

	public HashMap getPendingKeys() {
		return pendingKeys;
	}
}
