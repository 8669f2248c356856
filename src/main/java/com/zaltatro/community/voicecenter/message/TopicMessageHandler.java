/*
 * Runs topic loading and like work on the Looper it is given and reports results to a separate
 * reply handler. Each request is a Message: its what code selects the branch and its Bundle
 * carries keys such as topic_data_index, topic_data_timestamp, topic_userid and ismypage. Network
 * branches fetch pages through TopicApi and save them through TopicDao. They then post a follow-up
 * message (what 1 or 22) to this same handler so the page is re-read from the database and handed
 * back as what 16. Another user's pages skip that step and go straight to the reply handler.
 * Branch 18 reports whether any topic is stored, using what 19 for none and 20 otherwise.
 */
package com.zaltatro.community.voicecenter.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.zaltatro.community.db.dao.GoodDao;
import com.zaltatro.community.db.dao.TopicDao;
import com.zaltatro.community.db.entity.Good;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.voicecenter.api.LikeApi;
import com.zaltatro.community.voicecenter.api.TopicApi;
import com.zaltatro.framework.component.base.RequestException;

import java.util.ArrayList;
import java.util.List;

public class TopicMessageHandler extends Handler {
    // 接收结果的Handler
    private Handler replyHandler;

    /**
     * Every branch runs on the thread that owns looper, including the database and network calls.
     */
    public TopicMessageHandler(Handler handler, Looper looper) {
        super(looper);
        this.replyHandler = handler;
    }

    /**
     * The Handler superclass binds to the calling thread's Looper, and no reply handler is set.
     */
    public TopicMessageHandler() {

    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        Message msgResult = null;
        Bundle bundle = null;
        switch (msg.what) {

            // Reads up to 10 stored topics before the timestamp and replies with what 16, echoing
            // the caller's index so the receiver knows where to place them.
            case 1:
                final int topicIndex = msg.getData().getInt("topic_data_index");
                final long timestamp = msg.getData().getLong("topic_data_timestamp");
                List<Topic> loadedTopics = TopicDao.getInstance().queryBefore(timestamp, 10);
                bundle = new Bundle();
                // The cast assumes the DAO returns an ArrayList; any other List type throws
                // ClassCastException.
                bundle.putParcelableArrayList("topic_data",
                        (ArrayList<? extends Parcelable>) loadedTopics);
                bundle.putInt("topic_data_index", topicIndex);

                msgResult = new Message();
                msgResult.what = 16;
                msgResult.setData(bundle);

                replyHandler.sendMessage(msgResult);
                break;
            case 2:
                long sinceKey1 = msg.getData().getLong("since_key");
                long topicId1 = 0L;
                // A since_key of -1 is sent to the API as 0.
                long since1 = sinceKey1 == -1 ? 0L : sinceKey1;
                List<Topic> loadedTopicList1 = null;
                try {
                    loadedTopicList1 = TopicApi.getInstance().getFriendTopics(UserHolder.getCurrentUser().getUserId(),
                            topicId1, since1, 10)
                            .getTopics();
                } catch (RequestException e) {
                    e.printStackTrace();
                }
                // A failed request becomes an empty list, so sendTopicList still posts the
                // database read.
                if (loadedTopicList1 == null) {
                    loadedTopicList1 = new ArrayList<Topic>();
                }
                // Index 0 and timestamp 0 go into the follow-up what 1 message.
                sendTopicList(loadedTopicList1, 0, 0L);
                break;
            case 3:
                long id = msg.getData().getLong("last_key");
                long timestamp2 = msg.getData().getLong("topic_data_timestamp");
                List<Topic> loadedTopicList2 = null;
                try {
                    TopicApi.TopicParser topicParser = TopicApi.getInstance().getFriendTopics(UserHolder.getCurrentUser().getUserId(),
                            id, 0L, 10);
                    loadedTopicList2 = topicParser.getTopics();
                    // With more pages the fetched topics are saved and then read back through what
                    // 1 with index -1. Otherwise, or on failure, the database is read directly
                    // without saving anything from this fetch.
                    if (topicParser.hasMore())
                        sendTopicList(loadedTopicList2, -1, timestamp2);
                    else
                        requestTopicPage(timestamp2);
                } catch (RequestException e) {
                    e.printStackTrace();
                    requestTopicPage(timestamp2);
                }
                break;
            case 4:
                handleLike(msg);
                break;
            case 5:
                long userid3 = msg.getData().getLong("topic_userid");
                Topic topic3 = msg.getData().getParcelable(
                        "topic");
                // getLikeStatus is called only for its request, and its result is not read. The
                // local Good record is deleted and the topic saved whether or not that request
                // succeeds.
                long globalId3 = topic3.getGlobalId();
                try {
                    LikeApi.getInstance().getLikeStatus(userid3, topic3.getTimeStamp(), globalId3);
                } catch (RequestException e1) {
                    e1.printStackTrace();
                }
                GoodDao.getInstance().deleteGood(userid3, globalId3);
                TopicDao.getInstance().save(topic3);
                break;
            case 18:
                long userCount = TopicDao.getInstance().count(null, null);
                // A count of 0 or less is reported as what 19, and anything larger as what 20.
                if (userCount <= 0) {
                    replyHandler.sendEmptyMessage(19);
                } else {
                    replyHandler.sendEmptyMessage(20);
                }
                break;
            case 22:
                final int topicIndexUser = msg.getData().getInt("topic_data_index");
                final long timestampUser = msg.getData().getLong("topic_data_timestamp");
                final long userId = msg.getData().getLong("topic_userid");

                List<Topic> loadedTopicListUser = new ArrayList<Topic>();
                boolean isCurrUser = msg.getData().getBoolean("ismypage");
                // Only a "my page" request reads the database; otherwise an empty list is returned
                // with what 16.
                if (isCurrUser) {
                    loadedTopicListUser = TopicDao.getInstance().queryUserTopics(userId, timestampUser, 5);
                }
                Bundle b = new Bundle();
                b.putParcelableArrayList("topic_data",
                        (ArrayList<? extends Parcelable>) loadedTopicListUser);
                b.putInt("topic_data_index", topicIndexUser);
                msgResult = new Message();
                msgResult.what = 16;
                msgResult.setData(b);
                replyHandler.sendMessage(msgResult);
                break;
            case 21:
                long sinceId = msg.getData().getLong("last_key");
                final long userId2 = msg.getData().getLong("topic_userid");
                final long timestamp3 = msg.getData().getLong("topic_data_timestamp");
                final boolean isCurrUser2 = msg.getData().getBoolean("ismypage");
                List<Topic> loadedTopicListUser2 = null;
                try {
                    TopicApi.TopicParser topicParser = TopicApi.getInstance().getUserTopics(userId2,
                            sinceId, 0L, 5);
                    loadedTopicListUser2 = topicParser.getTopics();
                    // Mirrors branch 3 for one user's topics with a page size of 5, routing
                    // through what 22 instead of what 1.
                    if (topicParser.hasMore())
                        sendUserTopicList(loadedTopicListUser2, userId2, -1, timestamp3, isCurrUser2);
                    else
                        requestUserTopics(userId2, timestamp3, isCurrUser2);
                } catch (RequestException e) {
                    e.printStackTrace();
                    requestUserTopics(userId2, timestamp3, isCurrUser2);
                }
                break;
            case 23:
                long sinceKey3 = msg.getData().getLong("since_key");
                final long userId3 = msg.getData().getLong("topic_userid");
                final boolean isCurrUser3 = msg.getData().getBoolean("ismypage");
                // Mirrors branch 2 for one user's topics: -1 maps to 0, and a failure yields an
                // empty list.
                long since3 = sinceKey3 == -1 ? 0L : sinceKey3;
                List<Topic> loadedTopicListUser3 = null;
                try {
                    loadedTopicListUser3 = TopicApi.getInstance().getUserTopics(userId3,
                            0L, since3, 5)
                            .getTopics();
                } catch (RequestException e) {
                    e.printStackTrace();
                }
                if (loadedTopicListUser3 == null) {
                    loadedTopicListUser3 = new ArrayList<Topic>();
                }
                sendUserTopicList(loadedTopicListUser3, userId3, 0, 0L, isCurrUser3);
                break;
        }
    }

    /**
     * Posts to this handler rather than calling branch 1 directly, so the database read runs after
     * the current message finishes. Index -1 marks the page as one to append.
     */
    private void requestTopicPage(long timestamp2) {
        Message msgResult;
        msgResult = new Message();
        Bundle b2 = new Bundle();
        b2.putInt("topic_data_index", -1);
        b2.putLong("topic_data_timestamp", timestamp2);
        msgResult.setData(b2);
        msgResult.what = 1;
        sendMessage(msgResult);
    }

    private void requestUserTopics(long userId2, long timestamp3, boolean isCurrUser2) {
        Message msgResult2 = new Message();
        Bundle b = new Bundle();
        b.putLong("topic_userid", userId2);
        b.putInt("topic_data_index", -1);
        b.putLong("topic_data_timestamp", timestamp3);
        b.putBoolean("ismypage", isCurrUser2);
        msgResult2.setData(b);
        msgResult2.what = 22;
        sendMessage(msgResult2);
    }

    /**
     * Marks each topic with view count 3 before saving, which changes the caller's objects as well
     * as the stored rows.
     */
    private void saveTopics(List<Topic> loadedTopicList) {
        for (Topic topic : loadedTopicList) {
            topic.setViewCount(3);
            TopicDao.getInstance().save(topic);
        }
    }

    /**
     * For the current user's own page, each topic's link is overwritten with that user's nickname
     * before saving.
     */
    private void saveTopicsWithUser(List<Topic> loaded, boolean currentUser) {
        for (Topic topic : loaded) {
            topic.setViewCount(3);
            if (currentUser) {
                User currentUserInfo = UserHolder.getCurrentUser();
                topic.setLink(currentUserInfo.getNickname());
            }
            TopicDao.getInstance().save(topic);
        }
    }

    /**
     * If the like request fails, a Good is stored locally, with the user id as owner, the head key
     * string as name and the topic's global id as price. In either case the topic is saved only
     * when its getTimeStamp value equals the given user id.
     */
    private void handleLike(Message msg) {
        long userid2 = msg.getData().getLong("topic_userid");
        String headpic2 = msg.getData().getString(
                "topic_userid_headKey");
        String type2 = msg.getData().getString("topic_like_type");
        Topic topic2 = msg.getData().getParcelable(
                "topic");
        long globalId2 = topic2.getGlobalId();
        try {
            LikeApi.getInstance().getUserLikeStatus(userid2, topic2.getTimeStamp(),
                    globalId2, type2);
        } catch (RequestException e) {
            e.printStackTrace();
            Good good = new Good();
            good.setOwnerId(userid2);
            good.setName(headpic2);
            good.setPrice(globalId2);
            GoodDao.getInstance().saveGood(good);
        }
        if (topic2.getTimeStamp() == userid2) {
            TopicDao.getInstance().save(topic2);
        }
    }

    private void sendTopicList(List<Topic> loadedTopics, int topicIndex, long timestamp) {
        // A null list posts nothing, so no reply follows for that request.
        if (loadedTopics != null) {
            saveTopics(loadedTopics);
            Message msgResult2 = new Message();
            Bundle b3 = new Bundle();
            b3.putInt("topic_data_index", topicIndex);
            b3.putLong("topic_data_timestamp", timestamp);
            msgResult2.setData(b3);
            msgResult2.what = 1;
            this.sendMessage(msgResult2);

        }
    }

    private void sendUserTopicList(List<Topic> loaded, long userId, int topicIndex, long timestamp, boolean currUser) {
        if (loaded != null) {
            // Another user's topics are neither saved nor re-read; they go straight back as what
            // 16 with the given index.
            if (!currUser) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("topic_data",
                        (ArrayList<? extends Parcelable>) loaded);
                bundle.putInt("topic_data_index", topicIndex);
                Message callback = new Message();
                callback.what = 16;
                callback.setData(bundle);
                replyHandler.sendMessage(callback);
            } else {
                // The current user's topics are saved with the nickname, then re-read through what
                // 22 so the reply comes from the database.
                saveTopicsWithUser(loaded, currUser);
                Message msgResult2 = new Message();
                Bundle b = new Bundle();
                b.putLong("topic_userid", userId);
                b.putInt("topic_data_index", topicIndex);
                b.putLong("topic_data_timestamp", timestamp);
                b.putBoolean("ismypage", currUser);
                msgResult2.setData(b);
                msgResult2.what = 22;
                this.sendMessage(msgResult2);
            }
        }
    }

}
