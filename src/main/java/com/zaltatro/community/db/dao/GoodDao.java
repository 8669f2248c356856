/*
 * Stores and reads like ("good") rows through the ContentResolver at GoodUri, using one shared
 * GoodDao built on the application context. Rows are identified by the pair of userId and topicKey
 * columns, which hold a Good's owner id and price. saveGood looks that pair up with queryGood and
 * then either updates the existing row or inserts a new one with its type reset to 0. Reads go
 * through queryGoods, which hands the cursor to toGoodList; that returns null rather than an empty
 * list when the provider gives no cursor.
 */
package com.zaltatro.community.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.entity.Good;
import com.zaltatro.community.db.uri.GoodUri;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.BaseDbAccessor;

import java.util.ArrayList;
import java.util.List;

public class GoodDao extends BaseDbAccessor {

    /**
     * Lazily created singleton shared by all callers.
     */
    private static GoodDao instance;

    private GoodDao(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation; throws IllegalArgumentException while the application instance
     * is null and leaves instance unset so a later call can try again.
     */
    public static synchronized GoodDao getInstance() {
        if (instance == null) {
            BaseApplication context = CommunityApplication.getInstance();
            if (context == null) {
                throw new IllegalArgumentException("context is null!");
            }
            instance = new GoodDao(context);
        }
        return instance;
    }

    /**
     * 新增点赞信息
     * <p/>
     * 参数: good 点赞信息-Good
     *
     * @return good id
     */
    public long insertGood(Good good) {
        ContentValues values = new ContentValues();

        // Column pairs must match toGoodList: userId holds the owner id, userHeadKey the name,
        // topicKey the price and state the type.
        values.put("userId", good.getOwnerId());
        values.put("userHeadKey", good.getName());
        values.put("topicKey", good.getPrice());
        values.put("state", good.getType());

        Uri uri = context.getContentResolver()
                .insert(GoodUri.contentUri, values);
        // The id is the last path segment of the URI the provider returns, or -1 if the provider
        // returned null.
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    /**
     * 更新点赞信息
     */
    public long updateGood(ContentValues values, String where, String[] whereArgs) {
        return context.getContentResolver().update(GoodUri.contentUri, values, where, whereArgs);
    }

    /**
     * 删除点赞信息
     *
     * @param where     条件子语句
     * @param whereArgs 条件值(与条件问号顺序对应)
     * @return 删除记录的条数
     */
    public long deleteGoods(String where, String[] whereArgs) {
        // A null where and whereArgs, as DbCleaner passes, removes every row.
        return context.getContentResolver().delete(GoodUri.contentUri, where, whereArgs);
    }

    /**
     * 查询评论所有点赞
     *
     * @param where     条件子句
     * @param whereArgs 条件值(与条件问号顺序对应)
     * @param orderBy   排序子语句
     * @return 点赞列表
     */
    public List queryGoods(String where, String[] whereArgs, String orderBy) {
        return this.queryGoods(where, whereArgs, orderBy, 0);
    }

    /**
     * 查询评论所有点赞
     *
     * @param where     条件子句
     * @param whereArgs 条件值(与条件问号顺序对应)
     * @param orderBy   排序子语句
     * @param limit     limit子语句
     * @return 点赞列表
     */
    public List queryGoods(String where, String[] whereArgs, String orderBy, int limit) {
        Uri uri = GoodUri.contentUri;
        if (limit > 0) {
            // A positive limit is sent as a "limit" URI query parameter, for example limit 5
            // appends "?limit=5"; 0 or less sends none.
            uri = uri.buildUpon().appendQueryParameter("limit", limit + "")
                    .build();
        }
        return toGoodList(this.context.getContentResolver().query(uri, null,
                where, whereArgs, orderBy));
    }

    /**
     * 查询评论所有点赞
     *
     * @param where     条件子句
     * @param whereArgs 条件值(与条件问号顺序对应)
     * @return 点赞实体
     */
    public Good queryGood(String where, String[] whereArgs) {
        List lists = this.queryGoods(where, whereArgs, null);
        // The null check is needed because toGoodList returns null when the provider returns no
        // cursor.
        if (lists != null && lists.size() > 0) {
            return (Good) lists.get(0);
        }
        return null;
    }

    /**
     * 将查询的结果转成Good集合
     *
     * @param cursor 查询结果游标
     * @return 点赞对象集合
     */
    private static List toGoodList(Cursor cursor) {
        if (cursor != null) {
            // The list is sized from the cursor count so it does not grow while rows are copied.
            ArrayList<Good> ret = new ArrayList<Good>(cursor.getCount());
            Good good = null;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                good = new Good();
                good.setGoodId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                good.setOwnerId(cursor.getLong(cursor.getColumnIndexOrThrow("userId")));
                good.setName(cursor.getString(cursor.getColumnIndexOrThrow("userHeadKey")));
                good.setPrice(cursor.getLong(cursor.getColumnIndexOrThrow("topicKey")));
                good.setType(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                // createAt and modifiedAt are read here, though insertGood does not write them.
                good.setExpireTime(cursor.getLong(cursor.getColumnIndexOrThrow("createAt")));
                good.setBuyTime(cursor.getLong(cursor.getColumnIndexOrThrow("modifiedAt")));
                ret.add(good);
                cursor.moveToNext();
            }
            cursor.close();
            return ret;
        }
        return null;
    }

    // ====================== 扩展部分 ================================
    public void saveGood(Good good) {

        // An existing row is looked up by the same userId/topicKey pair used in the update's where
        // clause below.
        Good exist = queryGood(good.getOwnerId(), good.getPrice());
        if (exist != null) {
            String where = "userId = ? AND topicKey = ? ";
            String[] whereArgs = new String[]{String.valueOf(good.getOwnerId()),
                    String.valueOf(good.getPrice())};
            ContentValues values = new ContentValues();
            values.put("userId", good.getOwnerId());
            values.put("userHeadKey", good.getName());
            values.put("topicKey", good.getPrice());
            values.put("state", good.getType());
            updateGood(values, where, whereArgs);
        } else {
            // A new row always starts with type 0, overwriting whatever type the caller set on
            // good.
            good.setType(0);
            insertGood(good);
        }

    }

    public Good queryGood(long userId, long topicId) {
        String where = "userId = ? AND topicKey = ? ";
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(topicId)};
        // Both ids go in as strings bound to the two placeholders, for example userId 7 and
        // topicId 42 give whereArgs {"7", "42"}.
        return queryGood(where, whereArgs);
    }

    /**
     * 根据键删除
     */
    public long deleteGood(long userId, long topicId) {
        String where = "userId = ? AND topicKey = ? ";
        String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(topicId)};
        return deleteGoods(where, whereArgs);
    }

}
