/*
 * Stores and reads notice rows in the table behind NoticeUri through the app's ContentResolver,
 * scoped per user by the myUserKey column. A lazily created singleton offers insert, update,
 * delete and query. Every read ends in cursorToList, which turns each row into a Notice and closes
 * the cursor. queryPage and queryByIds build filtered selections on top of queryLimit and query,
 * and updateState changes one notice's state for a given user.
 */
package com.zaltatro.community.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.uri.NoticeUri;
import com.zaltatro.community.db.entity.Notice;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.BaseDbAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * @className NoticeDao
 * @packageName com.zaltatro.community.db.dao
 * @description 消息表操作
 */
public class NoticeDao extends BaseDbAccessor {
    /**
     * Paired with the synchronized getInstance and set once, on the first successful call.
     */
    private static volatile NoticeDao instance = null;

    private NoticeDao(Context context) {
        super(context);
    }

    /**
     * Throws IllegalArgumentException while the application object is unavailable and leaves
     * instance null, so a later call can try again.
     */
    public static synchronized NoticeDao getInstance() {
        if (instance == null) {
            BaseApplication applicationContext = CommunityApplication.getInstance();
            if (applicationContext == null)
                throw new IllegalArgumentException("context is null!") ;
            instance = new NoticeDao(applicationContext);
        }
        return instance;
    }

    /**
     * 添加数据
     * @param model
     * @return long
     */
    public long insert(Notice model) {
        // Stays -1 when the resolver returns no URI; otherwise it holds the id parsed from the
        // returned URI.
        long resultId = -1L ;
        ContentValues values = new ContentValues();
        // The sender id goes into notificationKey, which queryPage and queryByIds treat as the
        // notice key. The send time goes into myUserKey, which the same methods filter by user.
        // cursorToList reads each column back into the matching setter.
        values.put("notificationKey", model.getSenderId());
        values.put("createAt", model.getExpireTime());
        values.put("fromUserKey", model.getCreateTime());
        values.put("fromUserName", model.getSenderName());
        values.put("fromUserHeadKey", model.getExtra());
        values.put("content", model.getContent());
        values.put("type", model.getNoticeType());
        values.put("state", model.getStatus());
        values.put("myUserKey", model.getSendTime());

        Uri resultUri = context.getContentResolver().insert(NoticeUri.contentUri, values);
        if (resultUri != null)
            resultId = ContentUris.parseId(resultUri);
        return resultId;
    }

    /**
     * 更新数据
     * @param values
     * @param selection
     * @return long
     */
    public long update(ContentValues values, String selection,
                        String[] selectionArgs) {
        return context.getContentResolver().update(NoticeUri.contentUri, values,
                selection, selectionArgs);
    }

    /**
     * 删除数据
     * @param selection
     * @return long
     */
    public long delete(String selection,
                        String[] selectionArgs) {
        // Returns the number of rows removed as reported by the resolver; deleteAll passes a null
        // selection through unchanged.
        return context.getContentResolver().delete(NoticeUri.contentUri, selection, selectionArgs);
    }

    /**
     * 查询数据
     * @param selection
     * @return 数据列表
     */
    public List<Notice> query(String selection, String[] selectionArgs,
                           String sortOrder) {
        // A limit of 0 means no cap.
        return queryLimit(selection, selectionArgs, sortOrder, 0) ;
    }

    /**
     * 查询数据
     * @param selection
     * @param limit     返回数据限制，<=0时表示不限制
     * @return 数据列表
     */
    public List<Notice> queryLimit(String selection, String[] selectionArgs,
                                String sortOrder, int limit) {
        Uri uri = NoticeUri.contentUri;
        if (limit > 0) {
            // Here the cap is appended to the sort-order text, not put on the URI. A positive
            // limit therefore needs a sortOrder to attach to, as queryPage supplies: a page of 20
            // gives notificationKey DESC limit 20.
            sortOrder += " limit " + limit ;
        }
        Cursor cursor = this.context.getContentResolver().query(uri, null, selection,
                selectionArgs, sortOrder);
        return cursorToList(cursor);
    }

    /**
     * 分页查询
     * @param userKey 当前登录用户ID
     * @param lastNotificationKey 小于0表示从第一页查询
     * @param pageSize
     * @return
     */
    public List<Notice> queryPage(long userKey, long lastNotificationKey, int pageSize){
        // Pages move backwards by key. The first page takes the user's newest notices; later pages
        // take only keys below the last one already shown.
        String selection = "myUserKey=?" ;
        String[] selectionArgs = null ;
        // A negative key asks for the first page, and 0 or more adds the key bound. For example,
        // user 7, last key 105 and page size 20 give myUserKey=7 and notificationKey<105, newest
        // first, at most 20 rows.
        if (lastNotificationKey < 0)
            selectionArgs = new String[]{String.valueOf(userKey)} ;
        else {
            selection += " and notificationKey<?" ;
            selectionArgs = new String[]{String.valueOf(userKey), String.valueOf(lastNotificationKey)} ;
        }
        String sortOrder = "notificationKey DESC" ;
        // A pageSize of 0 or less removes the cap, so the whole remainder is returned.
        return queryLimit(selection, selectionArgs, sortOrder, pageSize);
    }

    /**
     * 按key获取消息
     * @param userKey
     * @param notices
     * @return
     */
    public List<Notice> queryByIds(long userKey, List<Notice> notices){
        // Null or empty input returns null, not an empty list, and no query runs.
        if (notices != null && notices.size() > 0){
            // the key alternatives are grouped so the user filter applies to all of them
            String selection = "myUserKey=? and (" ;
            // Slot 0 holds the user key and each later slot the key of notice i-1. For two notices
            // the clause becomes myUserKey=? and (notificationKey=? or notificationKey=?).
            String[] selectionArgs = new String[notices.size() + 1] ;
            selectionArgs[0] = String.valueOf(userKey) ;
            for (int i=0; i<notices.size(); i++){
                if (i != 0) {
                    selection += " or " ;
                }
                selection += "notificationKey=?";
                // getSenderId is the value insert writes to notificationKey, so this matches the
                // stored keys.
                selectionArgs[i + 1] = String.valueOf(notices.get(i).getSenderId());
            }
            selection += ")" ;
            return query(selection, selectionArgs, null) ;
        }
        return null ;
    }

    /**
     * 清空数据
     */
    public void deleteAll(){
        // Passes no filter, so the delete is not limited to one user.
        delete(null, null) ;
    }

    /**
     * 修改状态
     * @param userKey
     * @param notificationKey
     * @param status
     * @return
     */
    public long updateState(long userKey, long notificationKey, int status){
        // Both the owner and the notice key must match, so the change touches only that user's
        // copy of the key.
        String[] selectionArgs = new String[]{String.valueOf(userKey), String.valueOf(notificationKey)} ;

        ContentValues values = new ContentValues() ;
        values.put("state", status);

        // Returns the number of updated rows, which is 0 when no such notice exists.
        return update(values, "myUserKey=? and notificationKey=?",
                selectionArgs);
    }

    /**
     * Cursor转List
     * @param cursor
     * @return
     */
    private static List<Notice> cursorToList(Cursor cursor) {
        // A null cursor gives null and an empty cursor gives an empty list; the cursor is closed
        // before returning.
        List<Notice> list = null;
        if (cursor != null) {
            list = new ArrayList<Notice>(cursor.getCount());
            cursor.moveToFirst();
            Notice model;
            while (!cursor.isAfterLast()) {
                model = new Notice();
                // _id, which insert does not set, is read into noticeId. Each other column goes
                // back to the setter matching the getter insert took it from, and
                // getColumnIndexOrThrow throws if a column is missing.
                model.setNoticeId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                model.setSenderId(cursor.getLong(cursor.getColumnIndexOrThrow("notificationKey")));
                model.setSendTime(cursor.getLong(cursor.getColumnIndexOrThrow("myUserKey")));
                model.setNoticeType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                model.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("fromUserKey")));
                model.setSenderName(cursor.getString(cursor.getColumnIndexOrThrow("fromUserName")));
                model.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                model.setExpireTime(cursor.getLong(cursor.getColumnIndexOrThrow("createAt")));
                model.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("fromUserHeadKey")));
                model.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                list.add(model);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

}
