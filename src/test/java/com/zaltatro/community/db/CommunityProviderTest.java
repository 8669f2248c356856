/*
 * Runs the local content provider end to end under Robolectric through the singleton DAOs. The
 * first test is one long sequence, so each assertion depends on the rows that earlier steps left
 * behind. It writes a user, topics, comments, messages, notices, a good and a counter, then reads,
 * updates and deletes them, and finally wipes everything with DbCleaner. The user inserted first
 * has id 7, which is the owner key that the later page queries pass. The second test checks that a
 * path the provider does not route makes the resolver throw.
 */
package com.zaltatro.community.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.net.Uri;

import com.zaltatro.community.db.dao.CommentDao;
import com.zaltatro.community.db.dao.DbCleaner;
import com.zaltatro.community.db.dao.GoodDao;
import com.zaltatro.community.db.dao.MessageDao;
import com.zaltatro.community.db.dao.MixDao;
import com.zaltatro.community.db.dao.NoticeDao;
import com.zaltatro.community.db.dao.TopicDao;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.db.entity.Good;
import com.zaltatro.community.db.entity.MessageEx;
import com.zaltatro.community.db.entity.Notice;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.db.uri.FanUri;
import com.zaltatro.community.db.uri.FocusUri;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.framework.component.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The local database (content://communitydb) through the DAOs, as the app uses it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityProviderTest {

    @Test
    public void daosStoreQueryUpdateAndDeleteRows() {
        User user = new User();
        user.setUserId(7);
        user.setEmail("4711");
        user.setProvince("3");
        // Inserting the user also makes it the one UserHolder reports as current, which the next
        // assertion checks through the email.
        UserDao.getInstance().insertUser(user);
        assertEquals("4711", UserHolder.getCurrentUser().getEmail());

        // Two rounds, key 1 and key 2, give two rows of each kind, and round 2 always carries the
        // larger numbers (global id 102, start time 2000, group 202, sender 302), which the
        // ordering checks below rely on.
        for (int key = 1; key <= 2; key++) {
            Topic topic = new Topic();
            topic.setGlobalId(100 + key);
            topic.setTitle("voice" + key);
            topic.setTimeStamp(7);
            topic.setStartTime(1000 * key);
            TopicDao.getInstance().insert(topic);

            Comment comment = new Comment();
            comment.setCreateTime(101);
            comment.setContent("reply" + key);
            comment.setFromId(1000 * key);
            CommentDao.getInstance().insertComment(comment);

            MessageEx message = new MessageEx();
            message.setGroupId(200 + key);
            message.setSendTime(7);
            MessageDao.getInstance().insertMessage(message);

            Notice notice = new Notice();
            notice.setSenderId(300 + key);
            notice.setSendTime(7);
            NoticeDao.getInstance().insert(notice);
        }
        // The query returns voice2, the topic with the later start time, at index 0, ahead of
        // voice1.
        List<Topic> topics = TopicDao.getInstance().queryUserTopics(7, -1, 10);
        assertEquals("voice2", topics.get(0).getTitle());
        assertEquals(2, TopicDao.getInstance().count(null, null));
        // Global id 101 is the topic whose title was set to voice1, so the reply number written
        // here is expected to show as that topic's status.
        TopicDao.getInstance().updateReplyNum(101, 5);
        assertEquals(5, TopicDao.getInstance().queryByVoiceKey("voice1").getStatus());

        // Both comments were stored with 101 as create time, so the query by 101 returns both,
        // with reply2 first.
        List comments = CommentDao.getInstance().queryTopicComments(101);
        assertEquals("reply2", ((Comment) comments.get(0)).getContent());
        // The comment whose content is reply2 is removed, which leaves one of the two.
        CommentDao.getInstance().deleteByVoiceKey("reply2");
        assertEquals(1, CommentDao.getInstance().queryTopicComments(101).size());

        // Group 202 is marked read before the listing, so the first row, group 202, must carry
        // read state 1.
        MessageDao.getInstance().markRead(202);
        List messages = MessageDao.getInstance().queryUserMessages(7, -1, 10);
        assertEquals(202, ((MessageEx) messages.get(0)).getGroupId());
        assertEquals(1, ((MessageEx) messages.get(0)).getReadState());
        // Deleting by group id 202 leaves only the group-201 message.
        MessageDao.getInstance().deleteMessage(202);
        assertEquals(1, MessageDao.getInstance().queryUserMessages(7, -1, 10).size());

        // With 302 passed as the page start, the first notice returned is the one from sender 301.
        List<Notice> notices = NoticeDao.getInstance().queryPage(7, 302, 10);
        assertEquals(301, notices.get(0).getSenderId());
        // After sender 301's state is set to 1, the full page (start -1) lists that notice second,
        // behind the 302 notice.
        NoticeDao.getInstance().updateState(7, 301, 1);
        assertEquals(1, NoticeDao.getInstance().queryPage(7, -1, 10).get(1).getStatus());

        // The same good, owner 7 and price 101, is saved twice, and queryGood must return the type
        // from the second save.
        Good good = new Good();
        good.setOwnerId(7);
        good.setPrice(101);
        GoodDao.getInstance().saveGood(good);
        good.setType(3);
        GoodDao.getInstance().saveGood(good);
        assertEquals(3, GoodDao.getInstance().queryGood(7, 101).getType());
        GoodDao.getInstance().deleteGood(7, 101);
        assertNull(GoodDao.getInstance().queryGood(7, 101));

        // The stored count is the last value written, 6, not the sum 10.
        MixDao.getInstance().updateNotificationCount(4);
        MixDao.getInstance().updateNotificationCount(6);
        assertEquals(6, MixDao.getInstance().getMessageCount());

        // Logout is expected to leave level 2 on both the stored row for user 7 and the in-memory
        // current user.
        UserHolder.logout();
        assertEquals(2, UserDao.getInstance().queryUser("userId=7", null).getLevel());
        assertEquals(2, UserHolder.getCurrentUser().getLevel());

        BaseApplication app = BaseApplication.getInstance();
        // One empty row goes into each of the fan and focus tables, so the clear below also has
        // rows to remove outside the DAO tables.
        app.getContentResolver().insert(FanUri.contentUri, new ContentValues());
        app.getContentResolver().insert(FocusUri.contentUri, new ContentValues());
        DbCleaner.clearAll();
        assertEquals(0, TopicDao.getInstance().count(null, null));
        assertEquals(0, app.getContentResolver().query(FanUri.contentUri, null, null, null, null).getCount());
        assertEquals(0, app.getContentResolver().query(FocusUri.contentUri, null, null, null, null).getCount());
    }

    @Test
    public void providerRefusesAnUnknownUri() {
        // The authority is the provider's own, but records is not a path it routes, so the query
        // has to throw IllegalArgumentException. Reaching fail() means the query returned instead.
        try {
            BaseApplication.getInstance().getContentResolver()
                    .query(Uri.parse("content://communitydb/records"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
