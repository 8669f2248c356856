/*
 * Keeps one row of per-user counters in the table behind MixUri, reading and writing it through
 * the app's ContentResolver. A lazily created singleton wraps insert, update and query calls, and
 * rows come back as Mix objects through cursorToList, whose column-to-setter pairing mirrors
 * insert. Each count helper selects the row whose userId column equals the current user's id. If
 * that row exists, it updates one column; otherwise it inserts a new Mix carrying only that value
 * and the id. The getters read the same row and return 0 when there is none.
 */
package com.zaltatro.community.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.uri.MixUri;
import com.zaltatro.community.db.entity.Mix;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.BaseDbAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * @className MixDao
 * @packageName com.zaltatro.community.db.dao
 * @description 混合数据库操作类
 */
public class MixDao extends BaseDbAccessor {
    /**
     * Created on the first getInstance call and reused afterwards; every access goes through that
     * synchronized method.
     */
    private static MixDao instance;

    private MixDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances. It uses the
     * application object as context, so the DAO holds no activity. If the application is not yet
     * available, it throws IllegalArgumentException and leaves instance null, so a later call can
     * try again.
     */
    public static synchronized MixDao getInstance() {
        if (instance == null) {
            BaseApplication applicationContext = CommunityApplication.getInstance();
            if (applicationContext == null)
                throw new IllegalArgumentException("context is null!") ;
            instance = new MixDao(applicationContext);
        }
        return instance;
    }

    /**
     * 添加数据
     * @param model
     * @return long
     */
    public long insert(Mix model) {
        // Stays -1 when the resolver returns no URI, which marks a failed insert; otherwise the id
        // is parsed from the last path segment of the returned URI.
        long resultId = -1L ;
        ContentValues values = new ContentValues();
        // Each field goes into a fixed column (the mix id into userId, type into fansCount, and so
        // on). cursorToList reads the same columns back into the same setters, so a change here
        // must be made there too.
        values.put("userId", model.getMixId());
        values.put("fansCount", model.getType());
        values.put("focusCount", model.getTrackCount());
        values.put("notificationCount", model.getSortIndex());
        values.put("message_count", model.getCoverType());
        values.put("topicCount", model.getPlayCount());
        values.put("treand_count", model.getShareCount());
        Uri resultUri = context.getContentResolver().insert(MixUri.contentUri, values);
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
        // Returns the row count reported by the resolver, widened to long.
        return context.getContentResolver().update(MixUri.contentUri, values,
                selection, selectionArgs);
    }

    /**
     * 查询数据
     * @param selection
     * @return 数据列表
     */
    public List<Mix> query(String selection, String[] selectionArgs,
                           String sortOrder) {
        // A limit of 0 means no cap; see queryLimit.
        return queryLimit(selection, selectionArgs, sortOrder, 0) ;
    }

    /**
     * 查询数据
     * @param selection
     * @param limit     返回数据限制，<=0时表示不限制
     * @return 数据列表
     */
    public List<Mix> queryLimit(String selection, String[] selectionArgs,
                               String sortOrder, int limit) {
        Uri uri = MixUri.contentUri;
        // Only positive limits apply. For example, a limit of 5 builds the content URI with
        // ?limit=5 appended, while 0 or -1 leave it unchanged.
        if (limit > 0) {
            uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
        }
        Cursor cursor = this.context.getContentResolver().query(uri, null, selection,
                selectionArgs, sortOrder);
        // The cursor is closed inside cursorToList, and a null cursor yields a null list, not an
        // empty one.
        return cursorToList(cursor);
    }

    /**
     * 查询第一条数据
     * @param selection
     * @return
     */
    public Mix queryFirst(String selection, String[] selectionArgs){
        // Loads every matching row with no sort order and keeps the first, so with several matches
        // the provider's default order decides which one is returned.
        List<Mix> list = query(selection, selectionArgs, null) ;
        if (list != null && list.size() > 0)
            return list.get(0) ;
        return null ;
    }

    /**
     * Cursor转List
     * @param cursor
     * @return
     */
    public static List<Mix> cursorToList(Cursor cursor) {
        List<Mix> list = null;
        // A null cursor returns null, which is why callers such as queryFirst check for both null
        // and empty.
        if (cursor != null) {
            // Sized to the row count. For an empty cursor, moveToFirst fails and isAfterLast is
            // true, so the loop does not run and the result is an empty list.
            list = new ArrayList<Mix>(cursor.getCount());
            cursor.moveToFirst();
            Mix model;
            while (!cursor.isAfterLast()) {
                model = new Mix();
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result
                // lacks a column, so all seven columns must be present.
                model.setMixId(cursor.getLong(cursor.getColumnIndexOrThrow("userId")));
                model.setType(cursor.getInt(cursor.getColumnIndexOrThrow("fansCount")));
                model.setTrackCount(cursor.getInt(cursor.getColumnIndexOrThrow("focusCount")));
                model.setSortIndex(cursor.getInt(cursor.getColumnIndexOrThrow("notificationCount")));
                model.setCoverType(cursor.getInt(cursor.getColumnIndexOrThrow("message_count")));
                model.setPlayCount(cursor.getInt(cursor.getColumnIndexOrThrow("topicCount")));
                model.setShareCount(cursor.getInt(cursor.getColumnIndexOrThrow("treand_count")));
                list.add(model);
                cursor.moveToNext();
            }
            // Closed here, so the caller must not use the cursor afterwards.
            cursor.close();
        }
        return list;
    }

    /**
     * 修改消息数
     * @param messageCount
     */
    public void updateNotificationCount(int messageCount) {
        // The user id is written straight into the selection text and no arguments are passed; for
        // user 42 the clause is userId=42.
        String selection = "userId=" + UserHolder.getCurrentUser().getUserId() ;
        // Reads before writing so the user keeps a single row: an existing one is updated,
        // otherwise a new one is created.
        Mix mix = queryFirst(selection, null) ;
        if (mix != null){
            ContentValues values = new ContentValues() ;
            values.put("notificationCount", messageCount);
            // Only notificationCount changes; the other counters in the row keep their values.
            update(values, selection, null) ;
        }
        else {
            mix = new Mix() ;
            // sortIndex is the field insert stores in notificationCount, so the new row holds the
            // count there; the other fields keep whatever a new Mix holds.
            mix.setSortIndex(messageCount);
            mix.setMixId(UserHolder.getCurrentUser().getUserId());
            insert(mix) ;
        }
    }

    /**
     * 修改私信数
     * @param messageCount
     */
    public void updateMessageCount(int messageCount) {
        String selection = "userId=" + UserHolder.getCurrentUser().getUserId() ;
        Mix mix = queryFirst(selection, null) ;
        if (mix != null){
            ContentValues values = new ContentValues() ;
            // Writes message_count, the column insert fills from coverType, which is why the
            // new-row branch below sets coverType.
            values.put("message_count", messageCount);
            update(values, selection, null) ;
        }
        else {
            mix = new Mix() ;
            mix.setCoverType(messageCount);
            mix.setMixId(UserHolder.getCurrentUser().getUserId());
            insert(mix) ;
        }
    }


    /**
     * 修改动态数
     * @param trendCount
     */
    public void updateTrendCount(int trendCount) {
        String selection = "userId=" + UserHolder.getCurrentUser().getUserId() ;
        Mix mix = queryFirst(selection, null) ;
        if (mix != null){
            ContentValues values = new ContentValues() ;
            // treand_count is the column insert fills from shareCount, which the new-row branch
            // below sets.
            values.put("treand_count", trendCount);
            update(values, selection, null) ;
        }
        else {
            mix = new Mix() ;
            mix.setShareCount(trendCount);
            mix.setMixId(UserHolder.getCurrentUser().getUserId());
            insert(mix) ;
        }
    }

    /**
     * 查询消息数
     * @return
     */
    public int getMessageCount() {
        String selection = "userId=" + UserHolder.getCurrentUser().getUserId() ;
        Mix mix = queryFirst(selection, null) ;
        // Returns sortIndex, which is the notificationCount column that updateNotificationCount
        // writes, or 0 when the user has no row yet.
        if (mix != null)
            return mix.getSortIndex() ;
        else
            return 0 ;
    }

    /**
     * 查询私信数
     * @return
     */
    public int getTopicCount() {
        String selection = "userId=" + UserHolder.getCurrentUser().getUserId() ;
        Mix mix = queryFirst(selection, null) ;
        // Returns coverType, read from the message_count column that updateMessageCount writes, or
        // 0 when no row exists.
        if (mix != null)
            return mix.getCoverType() ;
        else
            return 0 ;
    }

    /**
     * 查询动态数
     * @return
     */
    public int getTrendCount() {
        String selection = "userId=" + UserHolder.getCurrentUser().getUserId() ;
        Mix mix = queryFirst(selection, null) ;
        // Returns shareCount, loaded from treand_count as written by updateTrendCount, or 0
        // without a row.
        if (mix != null)
            return mix.getShareCount() ;
        else
            return 0 ;
    }

}
