/*
 * Queues topics and sends them one at a time on a background thread. sendTopic broadcasts a send
 * or resend intent, queues the topic unless its id is already pending, and starts a
 * TopicSendThread if none is running. The thread takes the queue head and resumes it from the
 * stage in viewCount: voice upload then state 1, image upload then state 2, then submit and state
 * 3. Any failed step removes the topic and broadcasts failure; completion removes it and
 * broadcasts success. The queue, key map and isSending are guarded by this instance's lock.
 */
package com.zaltatro.community.record.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.zaltatro.community.db.dao.TopicDao;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.record.upload.ImageUploadTask;
import com.zaltatro.community.record.upload.TopicSubmitTask;
import com.zaltatro.community.record.upload.VoiceUploadTask;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.framework.component.log.VoiceLog;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicSendManager {

    /**
     * Created by the first getInstance call; the context and current user captured then are kept
     * for every later call.
     */
    private static TopicSendManager instance;
    private Context context;
    /**
     * Read and written only under this instance's lock, and set before a thread starts, so at most
     * one sender thread runs at a time.
     */
    private boolean isSending = false;

    private ArrayList pendingTopics = new ArrayList();
    /**
     * Maps each queued topic id to itself and serves as a set, so a topic cannot be queued twice
     * while it is pending.
     */
    private HashMap pendingKeys = new HashMap();//用于判断队列中是否已有相同key

    /**
     * uploadSuccess and dbResult are touched only by the sending thread.
     */
    private boolean uploadSuccess;
    private long dbResult;
    private User currentUser;

    private TopicSendManager(Context context) {
        this.context = context;
        // Captured once, so every upload uses the user who was current when the singleton was
        // built.
        this.currentUser = UserHolder.getCurrentUser();
    }

    public synchronized static TopicSendManager getInstance(Context context) {
        if (instance == null) {
            instance = new TopicSendManager(context);
        }
        return instance;
    }

    public void sendTopic(Topic topic, boolean isSendNew) {
        if (isSendNew) {
            // The broadcast goes out before the duplicate check, so a topic already queued still
            // triggers it but is not queued again.
            context.sendBroadcast(new Intent(
                    "com.zaltatro.community.topic_send").putExtra("topic_key",
                    (Parcelable) topic));
        } else {
            context.sendBroadcast(new Intent(
                    "com.zaltatro.community.topic_again_send").putExtra(
                    "topic_key", (Parcelable) topic));
        }
        synchronized (this) {
            if (pendingKeys.get(topic.getTopicId()) == null) {
                pendingTopics.add(topic);
                pendingKeys.put(topic.getTopicId(), topic.getTopicId());
                // Starts a thread only when none is running; a running thread picks the new topic
                // up from the queue.
                if (!isSending) {
                    isSending = true;
                    new TopicSendThread().start();
                }
            }
        }
    }

    private synchronized int getPendingCount() {
        return pendingTopics.size();
    }

    private synchronized Topic peekFirstTopic() {
        // Only the sending thread removes entries and sendTopic only appends, so the head stays
        // the same topic until onSendFail or onSendSuccess removes it.
        return (Topic) pendingTopics.get(0);
    }

    private synchronized void onSendFail(Topic topic) {
        // Removes index 0, which is the topic just processed. Dropping its key lets the same topic
        // be sent again later.
        pendingTopics.remove(0);
        pendingKeys.remove(topic.getTopicId());
        Intent intent = new Intent(
                "com.zaltatro.community.topic_send_fail");
        intent.putExtra("topic_key", (Parcelable) topic);
        context.sendBroadcast(intent);
    }

    private synchronized void onSendSuccess(Topic topic) {
        pendingTopics.remove(0);
        pendingKeys.remove(topic.getTopicId());
        Intent intent = new Intent(
                "com.zaltatro.community.topic_send_success");
        intent.putExtra("topic_key", (Parcelable) topic);
        context.sendBroadcast(intent);
    }

    public HashMap getPendingKeys() {
        // Returns the field itself, not a copy.
        return pendingKeys;
    }

    class TopicSendThread extends Thread {

        @Override
        public void run() {
            while (true) {
                // The emptiness check and clearing isSending use the same lock as sendTopic. A
                // topic added at this moment is therefore either seen here or starts a new thread.
                synchronized (TopicSendManager.this) {
                    if (getPendingCount() == 0) {
                        isSending = false;
                        break;
                    }
                }
                Topic topic = peekFirstTopic();
                // viewCount is the stage to resume from. Cases 0 and 1 have no break, so a topic
                // at 0 runs voice upload, image upload and submit in turn, while one at 2 only
                // submits.
                switch (topic.getViewCount()) {
                    case 0:
                        // 语音文件上传
                        VoiceLog.logDebugWithTag("333", "000000000000000000");
                        VoiceUploadTask voiceUploadTask = new VoiceUploadTask(topic.getTitle(), currentUser);
                        uploadSuccess = voiceUploadTask.execute();
                        if (!uploadSuccess) {
                            VoiceLog.logDebugWithTag("333", "语音文件上传失败");

                            onSendFail(topic);
                            // onSendFail has already removed this topic, so continue returns to
                            // the queue check and moves on to the next one.
                            continue;
                        }
                        // 更新state=1
                        dbResult = TopicDao.getInstance().updateState(topic,
                                1);
                        if (dbResult <= 0) {
                            VoiceLog.logDebugWithTag("333",
                                    "语音文件上传成功，更新state=1失败");

                            onSendFail(topic);
                            continue;
                        }
                    case 1:
                        // 图片文件上传
                        VoiceLog.logDebugWithTag("333", "1111111111111111111");
                        ImageUploadTask imageUploadTask = new ImageUploadTask(topic.getTag(), currentUser);
                        uploadSuccess = imageUploadTask.execute();
                        if (!uploadSuccess) {
                            VoiceLog.logDebugWithTag("333", "图片上传失败");

                            onSendFail(topic);
                            continue;
                        }
                        // 更新state=2
                        dbResult = TopicDao.getInstance().updateState(topic,
                                2);
                        if (dbResult <= 0) {
                            VoiceLog.logDebugWithTag("333",
                                    "图片上传成功，更新state=2失败");

                            onSendFail(topic);
                            continue;
                        }
                        // 消息发送
                    case 2:
                        VoiceLog.logDebugWithTag("333", "222222222222222222222");
                        TopicSubmitTask submitTask = new TopicSubmitTask(
                                topic.getTimeStamp(), topic.getTitle(), topic.getLikeCount(),
                                topic.getTag(), topic.getReplyCount(), topic.getFlag2(),
                                topic.getAddress(), topic.getPhone(), topic.getRemark(),
                                topic.getNote(), topic.getLongitude(), topic.getLatitude());
                        TopicSubmitTask.TopicResult result = submitTask.submit();
                        if (!result.isSuccess()) {
                            VoiceLog.logDebugWithTag("333", "主题消息发送失败");

                            onSendFail(topic);
                            continue;
                        }
                        long globalId = result.getTopic().getGlobalId();
                        // A successful submit that returns no positive global id is still treated
                        // as a failure.
                        if (globalId <= 0) {
                            VoiceLog.logDebugWithTag("333", "topicKey is null");

                            onSendFail(topic);
                            continue;
                        }
                        topic.setGlobalId(globalId);

                        // 更新state=3
                        dbResult = TopicDao.getInstance().updateState(topic,
                                3);
                        // Success is broadcast only after state 3 is stored; a failed write
                        // reports failure even though the submit succeeded.
                        if (dbResult > 0) {

                            onSendSuccess(topic);
                            VoiceLog.logDebugWithTag("333", "主题消息发送成功"
                                    + globalId);
                        } else {

                            onSendFail(topic);
                            VoiceLog.logDebugWithTag("333",
                                    "主题消息发送成功，更新state=3失败");
                        }
                        break;
                }
            }
        }
    }

}
