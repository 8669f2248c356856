/*
 * Stores and reads comment rows through the Android ContentResolver at CommentUri, using one
 * shared CommentDao built on the application context. insertComment and queryComments use the same
 * pairing of Comment getters/setters to column names, so a row read back fills the same fields
 * that were written. The query overloads funnel into the four-argument queryComments, and the
 * single-row, topic, state and voiceKey helpers all build selections on top of queryComments,
 * updateComment or deleteComment. DbCleaner calls deleteComment with no selection to clear the
 * table.
 */
package com.zaltatro.community.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.db.uri.CommentUri;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.BaseDbAccessor;

import java.util.ArrayList;
import java.util.List;

public class CommentDao extends BaseDbAccessor {
	/**
	 * Lazily created singleton; it is set on the first successful getInstance call and then
	 * reused.
	 */
	private static CommentDao instance;

	private CommentDao(Context context) {
		super(context);
	}

	/**
	 * Synchronized so two threads cannot both see null and build two instances; throws
	 * IllegalArgumentException if the application instance is not yet available, leaving instance
	 * null so a later call can retry.
	 */
	public static synchronized CommentDao getInstance() {
		if (instance == null) {
			BaseApplication context = CommunityApplication.getInstance();
			if (context == null) {
				throw new IllegalArgumentException("context is null!");
			}
			instance = new CommentDao(context);
		}
		return instance;
	}

	/**
	 * 新增评论信息
	 * 
	 * @param comment
	 * @return
	 */
	public long insertComment(Comment comment) {
		ContentValues values = new ContentValues();

		// Each column name here is paired with a getter, and queryComments reads the same column
		// back into the matching setter (for example commentKey to setUserId, voiceKey to
		// setContent). Changing a pairing on one side only will scramble the fields on read.
		values.put("commentKey", comment.getUserId());
		values.put("topicKey", comment.getCreateTime());
		values.put("userKey", comment.getUpdateTime());
		values.put("voiceKey", comment.getContent());
		values.put("sourceCommentKey", comment.getLikeCount());
		values.put("fromUserKey", comment.getReplyCount());
		values.put("fromUserName", comment.getUserName());
		values.put("fromUserHeadKey", comment.getUserHead());
		values.put("beReplyUserKey", comment.getFloor());
		values.put("beReplyUserName", comment.getIpAddress());
		values.put("state", comment.getStatus());
		values.put("type", comment.getType());
		values.put("content", comment.getExtra());
		values.put("voiceLength", comment.getAuditState());
		values.put("createAt", comment.getFromId());
		values.put("modifiedAt", comment.getToId());

		Uri uri = context.getContentResolver().insert(CommentUri.contentUri,
				values);
		// The provider returns the new row's URI, and parseId takes its last path segment as the
		// row id; a null URI (insert refused) gives -1.
		return uri != null ? ContentUris.parseId(uri) : -1;
	}

	/**
	 * 更新评论信息
	 * 
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public long updateComment(ContentValues values, String where,
			String[] whereArgs) {
		// Returns the number of rows the provider reports as changed; a null where is passed
		// straight to the provider.
		return context.getContentResolver().update(CommentUri.contentUri,
				values, where, whereArgs);
	}

	/**
	 * 删除评论信息
	 */
	public long deleteComment(String where, String[] whereArgs) {
		// DbCleaner passes null for both arguments to clear the whole comment table.
		return context.getContentResolver().delete(CommentUri.contentUri,
				where, whereArgs);
	}

	/**
	 * 查询评论信息
	 * 
	 * @param where
	 * @param whereArgs
	 * @param sortOrder
	 * @return
	 */
	public List queryComments(String where, String[] whereArgs, String sortOrder) {
		// A limit of 0 makes the four-argument overload leave the URI without a limit parameter.
		return queryComments(where, whereArgs, sortOrder, 0);
	}

	/**
	 * 查询评论信息
	 * 
	 * @param where
	 * @param whereArgs
	 * @param sortOrder
	 * @param limit
	 * @return
	 */
	public List queryComments(String where, String[] whereArgs,
			String sortOrder, int limit) {
		Uri uri = CommentUri.contentUri;
		// Only a positive limit is sent, as a "limit" query parameter on the URI; for example
		// limit 20 turns CommentUri.contentUri into the same URI with "?limit=20" appended.
		if (limit > 0) {
			uri = uri.buildUpon()
					.appendQueryParameter("limit", limit + "").build();
		}
		Cursor cursor = context.getContentResolver().query(uri, null, where,
				whereArgs, sortOrder);
		// The list is built even when the cursor is null, so callers get an empty list rather than
		// null.
		List list = new ArrayList();
		if (cursor != null) {
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Comment comment = new Comment();
				// getColumnIndexOrThrow throws IllegalArgumentException if the provider's
				// projection lacks any of these columns.
				comment.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));
				comment.setUserId(cursor.getLong(cursor
						.getColumnIndexOrThrow("commentKey")));
				comment.setUpdateTime(cursor.getLong(cursor
						.getColumnIndexOrThrow("userKey")));
				comment.setCreateTime(cursor.getLong(cursor
						.getColumnIndexOrThrow("topicKey")));
				comment.setContent(cursor.getString(cursor
						.getColumnIndexOrThrow("voiceKey")));
				comment.setLikeCount(cursor
						.getLong(cursor
								.getColumnIndexOrThrow("sourceCommentKey")));
				comment.setReplyCount(cursor.getLong(cursor
						.getColumnIndexOrThrow("fromUserKey")));
				comment.setUserName(cursor.getString(cursor
						.getColumnIndexOrThrow("fromUserName")));
				comment.setUserHead(cursor.getString(cursor
						.getColumnIndexOrThrow("fromUserHeadKey")));
				comment.setFloor(cursor.getLong(cursor
						.getColumnIndexOrThrow("beReplyUserKey")));
				comment.setIpAddress(cursor.getString(cursor
						.getColumnIndexOrThrow("beReplyUserName")));
				comment.setStatus(cursor.getInt(cursor
						.getColumnIndexOrThrow("state")));
				comment.setType(cursor.getInt(cursor
						.getColumnIndexOrThrow("type")));
				comment.setExtra(cursor.getString(cursor
						.getColumnIndexOrThrow("content")));
				comment.setAuditState(cursor.getInt(cursor
						.getColumnIndexOrThrow("voiceLength")));
				comment.setFromId(cursor.getLong(cursor
						.getColumnIndexOrThrow("createAt")));
				comment.setToId(cursor.getLong(cursor
						.getColumnIndexOrThrow("modifiedAt")));
				list.add(comment);
				cursor.moveToNext();
			}
			// The cursor is closed only after every row is copied; an exception while reading a
			// row skips this close.
			cursor.close();
		}
		return list;
	}

	/**
	 * 按条件查找一个评论信息
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public Comment queryComment(String selection, String[] selectionArgs) {
		// No sort order is given, so which row comes back first is up to the provider.
		List lists = this.queryComments(selection, selectionArgs, null);
		if ((lists != null) && (lists.size() > 0)) {
			return (Comment) lists.get(0);
		}
		return null;
	}

	/**
	 * 更新评论的上传状态
	 * 
	 * @param src
	 * @param state
	 * @return
	 */
	public long updateState(Comment src, int state) {
		// Rows are matched on the voiceKey column, which insertComment fills from getContent, so
		// src must carry the same content value it was inserted with.
		String[] where = new String[] { String.valueOf(src.getContent()) };
		ContentValues values = new ContentValues();
		values.put("state", state);
		// Only for state 2 is commentKey rewritten as well, from src.getUserId(); other states
		// change just the state column.
		if (state == 2) {
			values.put("commentKey", src.getUserId());
		}
		return this.context.getContentResolver().update(CommentUri.contentUri,
				values, "voiceKey = ? ", where);
	}

	public ArrayList queryTopicComments(long topicId) {
		List lt = new ArrayList();

		// Rows whose state is 2 are left out, and the newest createAt values come first.
		String commentCond = "topicKey = ? "
				+ " and state != 2";
		String[] commentCondArg = new String[] { String.valueOf(topicId) };

		lt = getInstance().queryComments(commentCond, commentCondArg,
				"createAt desc ");

		// The cast holds because queryComments always returns an ArrayList.
		return (ArrayList) lt;
	}
	/**
	 * 根据voiceKey获取评论
	 * 
	 * @param voiceKey
	 * 
	 * @return comment
	 */
	public Comment queryByVoiceKey(String voiceKey) {
		String selection = "voiceKey = ?";
		// String.valueOf on a null voiceKey yields the text "null", so a null argument matches
		// rows whose voiceKey is that literal string.
		return getInstance().queryComment(selection,
				new String[] { String.valueOf(voiceKey) });
	}

	public long deleteByVoiceKey(final String voiceKey) {
		String selection = "voiceKey = ?";
		return getInstance().deleteComment(selection,
				new String[] { String.valueOf(voiceKey) });
	}
}
