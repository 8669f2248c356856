/*
 * Caches topics in the table behind TopicUri through the app's ContentResolver, keying each row by
 * the voiceKey column, which holds the topic title. A lazily created singleton offers insert,
 * update, delete, count and several queries, and all list reads go through queryLimit, which
 * builds Topic objects and drops rows with an empty voiceKey. save combines queryByVoiceKey,
 * insert, queryLatest and updateByVoiceKey to insert or update a topic and copy the stored values
 * back into the caller's object. Other helpers select by the userId column, which holds the
 * topic's timestamp field, by createAt for paging, or by topicKey.
 */
package com.zaltatro.community.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.uri.TopicUri;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.BaseDbAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * @className TopicDao
 * @packageName com.zaltatro.community.db.dao
 * @description 话题表操作
 */
public class TopicDao extends BaseDbAccessor {
    /**
     * Created once by the synchronized getInstance.
     */
    private static TopicDao instance;

    private TopicDao(Context context) {
        super(context);
    }

    /**
     * Throws IllegalArgumentException while the application object is unavailable and leaves
     * instance null, so a later call can try again.
     */
    public static synchronized TopicDao getInstance() {
        if (instance == null) {
            BaseApplication applicationContext = CommunityApplication.getInstance();
            if (applicationContext == null)
                throw new IllegalArgumentException("context is null!") ;
            instance = new TopicDao(applicationContext);
        }
        return instance;
    }

    /**
     * 添加数据
     * @param topic
     * @return long
     */
    public long insert(Topic topic) {
        // Returned as -1 when the title is empty or the resolver gives no URI.
        long resultId = -1L ;
        ContentValues values = new ContentValues();
        // The same field-to-column pairing is repeated in updateByVoiceKey and reversed in
        // queryLimit, so all three must change together. Latitude is stored in the column named
        // longitude and longitude in latitude; queryLimit reads them back crosswise, so the values
        // round-trip.
        values.put("topicKey", topic.getGlobalId());
        values.put("voiceKey", topic.getTitle());
        values.put("userId" , topic.getTimeStamp());
        values.put("userName", topic.getContent());
        values.put("userHeadKey", topic.getPicUrl());
        values.put("gender", topic.getLink());
        values.put("goodNum", topic.getType());
        values.put("replyNum", topic.getStatus());
        values.put("location", topic.getAuthorName());
        values.put("waterMarkTime", topic.getAuthorHead());
        values.put("backgroundPicKey", topic.getTag());
        values.put("type", topic.getReplyCount());
        values.put("voiceLength", topic.getLikeCount());
        values.put("voicemaxdb", topic.getFlag2());
        values.put("state", topic.getViewCount());
        values.put("feedKey", topic.getLastUpdate());
        values.put("isLike", topic.getSortOrder());
        values.put("likeType", topic.getDistrict());
        values.put("likeImageUrl", topic.getCity());
        values.put("country", topic.getAddress());
        values.put("province", topic.getPhone());
        values.put("city", topic.getRemark());
        values.put("road", topic.getNote());
        values.put("longitude", topic.getLatitude());
        values.put("latitude", topic.getLongitude());
        values.put("createAt", topic.getStartTime());
        values.put("modifiedAt", topic.getEndTime());

        // A topic without a title is not stored. voiceKey is the lookup key for save,
        // updateByVoiceKey and updateState, and queryLimit would drop such a row anyway.
        if (!TextUtils.isEmpty(topic.getTitle())) {
            Uri resultUri = context.getContentResolver().insert(TopicUri.contentUri, values);
            if (resultUri != null)
                resultId = ContentUris.parseId(resultUri);
        }

        return resultId;
    }

    /**
     * 更新数据
     * @param values
     * @param selection
     * @param selectionArgs
     * @return long
     */
    public long update(ContentValues values, String selection,
                        String[] selectionArgs) {
        // Returns the resolver's count of changed rows.
        return context.getContentResolver().update(TopicUri.contentUri, values,
                selection, selectionArgs);
    }

    /**
     * 删除数据
     * @param selection
     * @param selectionArgs
     * @return long
     */
    public long delete(String selection,
                        String[] selectionArgs) {
        // Returns the number of deleted rows.
        return context.getContentResolver().delete(TopicUri.contentUri, selection, selectionArgs);
    }

    /**
     * 查询数据
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return 数据列表
     */
    public List<Topic> query(String selection, String[] selectionArgs,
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
    public List<Topic> queryLimit(String selection, String[] selectionArgs,
                                String sortOrder, int limit) {
        Uri uri = TopicUri.contentUri;
        // A positive limit travels as a limit query parameter on the URI, for example ?limit=10.
        // queryLatest, queryBefore and queryUserTopics instead put the limit into the sort-order
        // text.
        if (limit > 0) {
            uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
        }
        Cursor cursor = this.context.getContentResolver().query(uri, null, selection,
                selectionArgs, sortOrder);
        // Never null: a null cursor gives an empty list here, unlike the Mix and Notice readers.
        List<Topic> list = new ArrayList<Topic>();
        if (cursor != null) {
            cursor.moveToFirst();
            Topic model;
            while (!cursor.isAfterLast()) {
                model = new Topic();
                // getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is
                // missing from the result.
                model.setTopicId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                model.setGlobalId(cursor.getLong(cursor.getColumnIndexOrThrow("topicKey")));
                model.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("voiceKey")));
                model.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("userId")));
                model.setContent(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
                model.setPicUrl(cursor.getString(cursor.getColumnIndexOrThrow("userHeadKey")));
                model.setLink(cursor.getString(cursor.getColumnIndexOrThrow("gender")));
                model.setType(cursor.getInt(cursor.getColumnIndexOrThrow("goodNum")));
                model.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("replyNum")));
                model.setAuthorName(cursor.getString(cursor.getColumnIndexOrThrow("location")));
                model.setAuthorHead(cursor.getString(cursor.getColumnIndexOrThrow("waterMarkTime")));
                model.setTag(cursor.getString(cursor.getColumnIndexOrThrow("backgroundPicKey")));
                model.setReplyCount(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                model.setLikeCount(cursor.getInt(cursor.getColumnIndexOrThrow("voiceLength")));
                model.setFlag2(cursor.getInt(cursor.getColumnIndexOrThrow("voicemaxdb")));
                model.setViewCount(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                model.setLastUpdate(cursor.getLong(cursor.getColumnIndexOrThrow("feedKey")));
                model.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("isLike")));
                model.setDistrict(cursor.getString(cursor.getColumnIndexOrThrow("likeType")));
                model.setCity(cursor.getString(cursor.getColumnIndexOrThrow("likeImageUrl")));
                model.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("country")));
                model.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("province")));
                model.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("city")));
                model.setNote(cursor.getString(cursor.getColumnIndexOrThrow("road")));
                model.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
                model.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
                model.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("createAt")));
                model.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow("modifiedAt")));

                // Rows with an empty voiceKey are skipped. A limit of N can therefore return fewer
                // than N topics, and queryFirst can return null even when rows match.
                if (!TextUtils.isEmpty(model.getTitle()))
                    list.add(model);

                cursor.moveToNext();
            }
            // Closed after the loop; the cursor is not used again.
            cursor.close();
        }

        return list ;
    }

    /**
     * 查询第一条数据
     * @param selection
     * @param selectionArgs
     * @return
     */
    public Topic queryFirst(String selection, String[] selectionArgs){
        // Passes no sort order, so the provider decides which matching row comes first.
        List<Topic> list = query(selection, selectionArgs, null) ;
        if (list != null && list.size() > 0)
            return list.get(0) ;
        return null ;
    }

    /**
     * 查询条目数
     * @param selection
     * @param selectionArgs
     * @return
     */
    public int count(String selection, String[] selectionArgs){
        int count = 0 ;
        // Projects only count(*), so the result is one row with the number in column 0.
        String[] colums = new String[] {" count(*) "};
        Cursor cursor = context.getContentResolver().query(
                TopicUri.contentUri, colums, selection,
                selectionArgs, "_id");
        // count stays 0 when the cursor is null or has no rows.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * 保存数据
     * @param topic
     */
    public Topic save(Topic topic){
        // Null input skips everything and returns null.
        if (topic != null){
            Topic temp = null ;
            // Only titled topics are looked up. An untitled one falls through to insert, which
            // refuses it, so save returns null.
            if (!TextUtils.isEmpty(topic.getTitle())){
                temp = queryByVoiceKey(topic.getTitle()) ;
            }

            if (temp == null) {
                // A -1 means nothing was stored, and save reports that by returning null.
                long affectId = insert(topic);
                if (affectId == -1)
                    return null ;

                // Reads back the row with the largest _id as the stored copy. That is the row just
                // inserted as long as no other insert ran in between.
                temp = queryLatest() ;
            }
            else {
                // When the topic's timestamp field, which insert stores in the userId column,
                // equals the current user's id, the stored createAt value is kept over the
                // incoming start time. For example, a stored start time of 1000 survives an update
                // carrying 2000.
                if (topic.getTimeStamp() == UserHolder.getCurrentUser().getUserId()){
                    topic.setStartTime(temp.getStartTime());
                }
                // Writes every column of the incoming topic onto the row with the same voiceKey;
                // unless the result is -1, the incoming object itself becomes the result.
                long affectId = updateByVoiceKey(topic);
                if (affectId == -1)
                    temp = null ;
                else
                    temp = topic ;
            }

            if (temp != null) {
                // Identity check: after the update branch the caller's object is already current
                // and is returned unchanged.
                if (temp == topic)
                    return topic;

                // After an insert, the values read back from the table, including the generated
                // _id in topicId, are copied onto the caller's object, which is then returned.
                topic.setTopicId(temp.getTopicId());
                topic.setGlobalId(temp.getGlobalId());
                topic.setTitle(temp.getTitle());
                topic.setTimeStamp(temp.getTimeStamp());

                topic.setContent(temp.getContent());
                topic.setPicUrl(temp.getPicUrl());
                topic.setLink(temp.getLink());
                topic.setType(temp.getType());
                topic.setStatus(temp.getStatus());

                topic.setAuthorName(temp.getAuthorName());
                topic.setAuthorHead(temp.getAuthorHead());
                topic.setTag(temp.getTag());
                topic.setSummary(topic.getSummary());

                topic.setReplyCount(temp.getReplyCount());
                topic.setViewCount(temp.getViewCount());
                topic.setLikeCount(temp.getLikeCount());
                topic.setCover(temp.getCover());

                topic.setSortOrder(temp.getSortOrder());
                topic.setDistrict(temp.getDistrict());
                topic.setCity(temp.getCity());
                topic.setAddress(temp.getAddress());
                topic.setPhone(temp.getPhone());

                topic.setRemark(temp.getRemark());
                topic.setNote(temp.getNote());
                topic.setLatitude(temp.getLatitude());
                topic.setLongitude(temp.getLongitude());
                topic.setLastUpdate(temp.getLastUpdate());

                topic.setStartTime(temp.getStartTime());
                topic.setEndTime(temp.getEndTime());
                return topic;
            }
        }
        // Reached for null input or when the insert or update branch left no result.
        return null ;
    }

    /**
     * 查询最新话题
     * @return
     */
    public Topic queryLatest(){
        // The row cap is carried in the sort-order text as _id desc limit  1, not through the URI
        // parameter. If that newest row has an empty voiceKey, queryLimit drops it and null is
        // returned.
        String sortOrder = String.format("%s desc limit  1 ", "_id") ;
        List<Topic> list = query(null, null, sortOrder) ;
        if (list != null && list.size() > 0)
            return list.get(0) ;
        return null ;
    }

    /**
     * 查询所有比参数startTime早的数据
     * @param startTime
     * @param size
     * @return 数据列表
     */
    public List<Topic> queryBefore(long startTime, int size) {
        // Sorts newest first by createAt with at most size rows, formatted into the text with %d.
        // With startTime 5000 and size 10, it returns up to 10 topics created before 5000.
        String sortOrder = String.format("%s desc limit  %d ", "createAt", size) ;
        // A startTime of 0 or less means the first page, with no time bound.
        if (startTime > 0){
            return query("createAt < ? ",
                    new String[]{String.valueOf(startTime)}, sortOrder);
        }
        else {
            return query(null, null, sortOrder);
        }
    }

    /**
     * 查询用户的话题
     * @param userId
     * @param startTime
     * @param size
     * @return
     */
    public List<Topic> queryUserTopics(long userId, long startTime, int size){
        // Restricts the result to the user's rows whose topicKey is above 0, newest first; userId
        // holds the value insert takes from getTimeStamp.
        String sortOrder = String.format("%s desc limit  %d ", "createAt", size) ;
        // As in queryBefore, a startTime above 0 adds the createAt bound for the next page.
        if (startTime > 0){
            return query("userId=? AND topicKey> 0 AND createAt < ? "
                    , new String[]{String.valueOf(userId), String.valueOf(startTime)}, sortOrder);
        }
        else {
            return query("userId=? AND topicKey> 0 "
                    , new String[]{String.valueOf(userId)}, sortOrder);
        }
    }

    /**
     * 查询用户topicKey为0的话题
     * @param userId
     * @return
     */
    public List<Topic> queryUserFeeds(long userId){
        // Has no cap and returns every row of the user with topicKey 0, newest first. These are
        // exactly the rows that queryUserTopics excludes with topicKey>0.
        String sortOrder = String.format("%s desc ", "createAt") ;
        return query("userId=? AND topicKey= 0 ",
                new String[]{String.valueOf(userId)}, sortOrder);
    }

    /**
     * 按语音ID更新
     * @param topic
     * @return
     */
    public long updateByVoiceKey(Topic topic){
        // The title is both the match argument and the value written to voiceKey, so the key of
        // the row never changes.
        String[] selectionArgs = new String[]{topic.getTitle()} ;

        ContentValues values = new ContentValues();
        values.put("topicKey", topic.getGlobalId());
        values.put("voiceKey", topic.getTitle());
        values.put("userId" , topic.getTimeStamp());
        values.put("userName", topic.getContent());
        values.put("userHeadKey", topic.getPicUrl());
        values.put("gender", topic.getLink());
        values.put("goodNum", topic.getType());
        values.put("replyNum", topic.getStatus());
        values.put("location", topic.getAuthorName());
        values.put("waterMarkTime", topic.getAuthorHead());
        values.put("backgroundPicKey", topic.getTag());
        values.put("type", topic.getReplyCount());
        values.put("voiceLength", topic.getLikeCount());
        values.put("voicemaxdb", topic.getFlag2());
        values.put("state", topic.getViewCount());
        values.put("feedKey", topic.getLastUpdate());
        values.put("isLike", topic.getSortOrder());
        values.put("likeType", topic.getDistrict());
        values.put("likeImageUrl", topic.getCity());
        values.put("country", topic.getAddress());
        values.put("province", topic.getPhone());
        values.put("city", topic.getRemark());
        values.put("road", topic.getNote());
        values.put("longitude", topic.getLatitude());
        values.put("latitude", topic.getLongitude());
        values.put("createAt", topic.getStartTime());
        values.put("modifiedAt", topic.getEndTime());

        // Returns the number of rows changed, which is 0 when no row has this voiceKey.
        return update(values, "voiceKey = ? ", selectionArgs) ;
    }

    /**
     * 按语音ID查询
     * @param voiceKey
     * @return
     */
    public Topic queryByVoiceKey(String voiceKey){
        return queryFirst("voiceKey = ? ", new String[]{voiceKey}) ;
    }

    /**
     * 修改状态
     * @param topic 对象
     * @param stateType 状态，为3时同时更新topicKey
     * @return
     */
    public long updateState(Topic topic, int stateType){
        // Matches by title through String.valueOf, so a null title becomes the text null.
        String[] selectionArgs = new String[]{String.valueOf(topic.getTitle())} ;

        ContentValues values = new ContentValues() ;
        // Writes the state column, which insert fills from viewCount and queryLimit reads back
        // into viewCount.
        values.put("state", stateType);
        // Only state 3 also stores the topic's globalId in topicKey; other states leave topicKey
        // as it is.
        if (stateType == 3)
            values.put("topicKey", topic.getGlobalId());

        return context.getContentResolver().update(TopicUri.contentUri, values,
                "voiceKey = ? ", selectionArgs);
    }

    /**
     * 修改回复数
     * @param topicKey
     * @param replyNum
     * @return
     */
    public long updateReplyNum(long topicKey, int replyNum){
        // Updates every row with this topicKey. replyNum is the column insert fills from
        // getStatus, so the new value shows up as the topic's status when read back.
        String[] selectionArgs = new String[]{String.valueOf(topicKey)} ;

        ContentValues values = new ContentValues() ;
        values.put("replyNum", replyNum);

        return context.getContentResolver().update(TopicUri.contentUri, values,
                "topicKey = ? ", selectionArgs);
    }

    /**
     * 按用户清空
     * @param userId
     */
    public void deleteByUserId(long userId){
        // Deletes by the userId column, which holds each topic's timestamp field as written by
        // insert.
        delete("userId = ? ", new String[]{String.valueOf(userId)}) ;
    }
}
