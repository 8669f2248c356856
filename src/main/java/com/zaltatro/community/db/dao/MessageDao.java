package com.zaltatro.community.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.entity.MessageEx;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.db.uri.MessageUri;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.BaseDbAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stores, pages and converts message rows through the ContentResolver at MessageUri, using a
 * shared MessageDao created on first use. insertMessage and toMessageList pair MessageEx getters
 * and setters with the same column names, so a row read back fills the fields that were written.
 * queryUserMessages pages a user's messages by messageKey, newest first, through queryMessages,
 * which sends the row limit inside the sort clause. markRead, deleteMessage and refreshUserInfo
 * are narrow updates and deletes keyed on messageKey, userKey or fromUserKey.
 */
public class MessageDao extends BaseDbAccessor {

    /**
     * Volatile so a thread that sees a non-null value also sees the fully constructed object in
     * the double-checked getInstance.
     */
    private static volatile MessageDao instance = null;

    /**
     * Double-checked locking: the unsynchronized first check avoids locking once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static MessageDao getInstance() {
        if (instance == null) {
            synchronized (MessageDao.class) {
                if (instance == null) {
                    BaseApplication context = CommunityApplication.getInstance();
                    if (context == null) {
                        throw new IllegalArgumentException("context is null!");
                    }
                    instance = new MessageDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so code can build separate instances alongside the shared one.
     */
    public MessageDao(Context context) {
        super(context);
    }

    public long insertMessage(MessageEx message) {
        ContentValues values = new ContentValues();

        // Every column here is paired with a getter, and toMessageList reads the same column back
        // into the matching setter, for example messageKey into setGroupId and isRead into
        // setReadState.
        values.put("messageKey", message.getGroupId());
        values.put("type", message.getMsgType());
        values.put("createAt", message.getCreateTime());
        values.put("userName", message.getUserName());
        values.put("sourceVoiceKey", message.getUserHead());
        values.put("fromUserName", message.getSummary());
        values.put("commentVoiceKey", message.getSubtitle());
        values.put("commentVoiceLength", message.getUnreadCount());
        values.put("title", message.getTitle());
        values.put("topicKey", message.getSequence());
        values.put("fromUserKey", message.getLastTime());
        values.put("fromUserHeadKey", message.getExtraInfo());
        values.put("userKey", message.getSendTime());
        values.put("userHeadKey", message.getText());
        values.put("sourceImageHash", message.getPayload());
        values.put("messageLikeCount", message.getFlags());
        values.put("messageIsUseful", message.getSourceType());
        values.put("replyIsUseful", message.getPlatform());
        values.put("replyToIsUseful", message.getPriority());
        values.put("messageCreateAt", message.getStartTime());
        values.put("topicUserKey", message.getEndTime());
        values.put("sourceTopicType", message.getShowType());
        values.put("commentKey", message.getReceiverId());
        values.put("isRead", message.getReadState());
        values.put("likeType", message.getRemark());
        values.put("messageImageHash", message.getImageUrl());
        values.put("fastMessageKey", message.getDeleteTime());

        Uri uri = context.getContentResolver().insert(
                MessageUri.contentUri, values);
        // The row id comes from the last path segment of the returned URI, or -1 when the provider
        // returns null.
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    /**
     * 更新消息
     * <p/>
     * 参数: values 新值; where 查询条件
     * <p/>
     * 说明：sql查询逻辑
     *
     * @return the number of rows affected
     */
    public long updateMessage(ContentValues values, String where,
                              String[] whereArgs) {
        // Returns the count of rows the provider reports as updated.
        return context.getContentResolver().update(MessageUri.contentUri,
                values, where, whereArgs);
    }

    /**
     * 删除消息信息
     */
    public long deleteMessages(String where, String[] whereArgs) {
        // DbCleaner passes null for both arguments to empty the message table.
        return context.getContentResolver().delete(MessageUri.contentUri,
                where, whereArgs);
    }

    /**
     * 查询消息信息
     *
     * @param where     查询条件
     * @param whereArgs 条件值
     * @param orderBy   排序值
     * @param count     加载list数
     * @return list对象
     */
    public List queryMessages(String where, String[] whereArgs,
                              String orderBy, int count) {
        Uri uri = MessageUri.contentUri;
        String orderByCount = orderBy;
        if (count > 0) {
            // The limit travels inside the sort clause instead of a URI parameter: orderBy
            // "messageKey DESC" with count 20 becomes "messageKey DESC limit 20"; a count of 0 or
            // less leaves orderBy unchanged.
            orderByCount = orderBy + " limit " + count;
        }
        return toMessageList(this.context.getContentResolver().query(uri,
                null, where, whereArgs, orderByCount));
    }

    @SuppressWarnings("unchecked")
    public List queryUserMessages(long userId, long key, int count) {
        String where;
        String[] whereArgs;
        // A negative key loads the first page; any other key loads only rows with a smaller
        // messageKey, so passing the last key of one page fetches the next, older page.
        if (key < 0) {
            where = "userKey" + "=?";
            whereArgs = new String[]{String.valueOf(userId)};
        } else {
            where = "userKey" + "=?" + " and "
                    + "messageKey" + "<?";
            whereArgs = new String[]{String.valueOf(userId),
                    String.valueOf(key)};
        }

        // Sorting by messageKey descending puts the largest keys first, so with key 500 and count
        // 20 the result is up to 20 rows whose messageKey is below 500, from 499 downward.
        return queryMessages(where, whereArgs, "messageKey"
                + " DESC", count);
    }

    @SuppressWarnings("unchecked")
    public void insertMessages(List messages) {
        // Each message is inserted in its own provider call; a failure partway leaves the earlier
        // rows in place.
        final Iterator<MessageEx> iterator = messages.iterator();
        while (iterator.hasNext()) {
            final MessageEx MessageEx = iterator.next();
            insertMessage(MessageEx);
        }
    }

    public void markRead(long key) {
        String where = "messageKey" + "=?";
        String[] whereArgs = new String[]{String.valueOf(key)};
        ContentValues values = new ContentValues();
        // Sets isRead to 1 on every row with the given messageKey, not just one row.
        values.put("isRead", 1);
        updateMessage(values, where, whereArgs);
    }

    public void deleteMessage(long key) {
        String where = "messageKey" + "=?";
        String[] whereArgs = new String[]{String.valueOf(key)};
        deleteMessages(where, whereArgs);
    }

    /**
     * 将查询的结果转成Message集合
     *
     * @param cursor 查询的结果游标
     * @return Message集合
     */
    public static List toMessageList(Cursor cursor) {
        if (cursor != null) {
            // The list is presized from the cursor count; a null cursor gives null instead of an
            // empty list.
            ArrayList<MessageEx> ret = new ArrayList<MessageEx>(cursor.getCount());
            MessageEx message = null;
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                message = new MessageEx();
                message.setMessageId(cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id")));
                message.setGroupId(cursor.getLong(cursor
                        .getColumnIndexOrThrow("messageKey")));
                message.setMsgType(cursor.getInt(cursor
                        .getColumnIndexOrThrow("type")));
                message.setCreateTime(cursor.getLong(cursor
                        .getColumnIndexOrThrow("createAt")));
                message.setUserName(cursor.getString(cursor
                        .getColumnIndexOrThrow("userName")));
                message.setUserHead(cursor.getString(cursor
                        .getColumnIndexOrThrow("sourceVoiceKey")));
                message.setSummary(cursor.getString(cursor
                        .getColumnIndexOrThrow("fromUserName")));
                message.setSubtitle(cursor.getString(cursor
                        .getColumnIndexOrThrow("commentVoiceKey")));
                message.setUnreadCount(cursor.getInt(cursor
                        .getColumnIndexOrThrow("commentVoiceLength")));
                message.setTitle(cursor.getString(cursor
                        .getColumnIndexOrThrow("title")));
                message.setSequence(cursor.getLong(cursor
                        .getColumnIndexOrThrow("topicKey")));
                message.setLastTime(cursor.getLong(cursor
                        .getColumnIndexOrThrow("fromUserKey")));
                message.setExtraInfo(cursor.getString(cursor
                        .getColumnIndexOrThrow("fromUserHeadKey")));
                message.setSendTime(cursor.getLong(cursor
                        .getColumnIndexOrThrow("userKey")));
                message.setText(cursor.getString(cursor
                        .getColumnIndexOrThrow("userHeadKey")));
                // modifiedAt is read into the read time, though insertMessage does not write that
                // column.
                message.setReadTime(cursor.getLong(cursor
                        .getColumnIndexOrThrow("modifiedAt")));
                message.setPayload(cursor.getString(cursor
                        .getColumnIndexOrThrow("sourceImageHash")));
                message.setFlags(cursor.getInt(cursor
                        .getColumnIndexOrThrow("messageLikeCount")));
                message.setSourceType(cursor.getInt(cursor
                        .getColumnIndexOrThrow("messageIsUseful")));
                message.setPlatform(cursor.getInt(cursor
                        .getColumnIndexOrThrow("replyIsUseful")));
                message.setPriority(cursor.getInt(cursor
                        .getColumnIndexOrThrow("replyToIsUseful")));
                message.setStartTime(cursor.getLong(cursor
                        .getColumnIndexOrThrow("messageCreateAt")));
                message.setEndTime(cursor.getLong(cursor
                        .getColumnIndexOrThrow("topicUserKey")));
                message.setShowType(cursor.getInt(cursor
                        .getColumnIndexOrThrow("sourceTopicType")));
                message.setReceiverId(cursor.getLong(cursor
                        .getColumnIndexOrThrow("commentKey")));
                message.setReadState(cursor.getInt(cursor
                        .getColumnIndexOrThrow("isRead")));
                message.setRemark(cursor.getString(cursor
                        .getColumnIndexOrThrow("likeType")));
                message.setImageUrl(cursor.getString(cursor
                        .getColumnIndexOrThrow("messageImageHash")));
                message.setDeleteTime(cursor.getLong(cursor
                        .getColumnIndexOrThrow("fastMessageKey")));

                ret.add(message);
                cursor.moveToNext();
            }
            // The cursor is closed only after the loop; an exception inside it skips this close.
            cursor.close();
            return ret;
        }
        return null;
    }

    public void refreshUserInfo() {
        ContentValues cv = new ContentValues();
        // Renames and re-avatars both sides of stored messages for the current user: rows owned by
        // them (userKey) and rows sent by them (fromUserKey).
        User user = UserHolder.getCurrentUser();
        cv.put("userName", user.getUserName());
        cv.put("userHeadKey", user.getHeadUrl());
        // The user id is concatenated into the where clause, so no whereArgs are passed.
        updateMessage(cv, "userKey" + "=" + user.getUserId(), null);
        // A fresh ContentValues is used so the userName and userHeadKey values from the first
        // update are not written again with the fromUser columns.
        cv = new ContentValues();
        cv.put("fromUserName", user.getUserName());
        cv.put("fromUserHeadKey", user.getHeadUrl());
        updateMessage(cv, "fromUserKey" + "=" + user.getUserId(), null);

    }

}
