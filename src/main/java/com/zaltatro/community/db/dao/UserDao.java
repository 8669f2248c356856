/*
 * Gives the app one shared entry point to user rows behind the content URI held by UserUri.
 * Insert, update and delete go straight to the ContentResolver against that URI. Both query
 * methods funnel into queryUsersWithLimit, which may add a limit parameter and then hands the
 * returned cursor to toUserList to build User objects. The single instance is created lazily from
 * the application object on the first getInstance call and keeps that context for all later calls.
 */
package com.zaltatro.community.db.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.uri.UserUri;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.BaseDbAccessor;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDbAccessor {

	/**
	 * Set once by getInstance and then reused; the static synchronized getter keeps two concurrent
	 * first calls from creating two instances.
	 */
	private static UserDao instance;

	/**
	 * Private, so getInstance is the only way to obtain a dao; the context field used by the
	 * methods below is not declared in this class and is set up through the superclass.
	 */
	private UserDao(Context context) {
		super(context);
	}

	/**
	 * The null check and creation run under the class lock. If the application instance is not yet
	 * available it throws IllegalArgumentException and caches nothing, so a later call can try
	 * again.
	 */
	public synchronized static UserDao getInstance() {
		if (instance == null) {
			BaseApplication application = CommunityApplication.getInstance();
			if (application == null) {
				throw new IllegalArgumentException("context is null!");
			}
			instance = new UserDao(application);
		}
		return instance;
	}

	/**
	 * Copies eight values from the given User into ContentValues keyed by the provider's column
	 * names and inserts them. The result is the numeric last path segment of the returned URI, or
	 * -1 when the provider returns null.
	 */
	public long insertUser(User subscribe) {
		ContentValues values = new ContentValues();
		values.put("userId", subscribe.getUserId());
		values.put("accessToken", subscribe.getSignature());
		values.put("expiresTime", subscribe.getBirthday());
		values.put("platFormId", subscribe.getCity());
		values.put("platFormType", subscribe.getProvince());
		values.put("sessionId", subscribe.getEmail());
		values.put("sessionExpiresTime", subscribe.getToken());
		values.put("state", subscribe.getLevel());
		Uri uri = context.getContentResolver().insert(UserUri.contentUri,values);
		return uri != null ? ContentUris.parseId(uri) : -1;
	}

	/**
	 * The selection is passed through unchanged; the result is the provider's count of affected
	 * rows, widened to long.
	 */
	public long updateUsers(ContentValues values, String where, String[] selectionArgs) {
		return context.getContentResolver().update(UserUri.contentUri, values, where, selectionArgs);
	}

	/**
	 * Same contract as updateUsers: the selection goes to the provider as given and its row count
	 * comes back as a long.
	 */
	public long deleteUsers(String where, String[] selectionArgs) {
		return context.getContentResolver().delete(UserUri.contentUri, where, selectionArgs);
	}

	/**
	 * A limit of 0 means no limit parameter is added, so every matching row is returned.
	 */
	public List queryUsers(String where, String[] selectionArgs, String sortOrder) {
		return queryUsersWithLimit(where, selectionArgs, sortOrder, 0);
	}

	public List queryUsersWithLimit(String where, String[] selectionArgs,
			String sortOrder, int limit) {
		Uri uri = UserUri.contentUri;
		// a positive limit is passed to the provider as a query parameter
		if (limit > 0) {
			uri = uri.buildUpon().appendQueryParameter("limit", limit + "").build();
		}
		// A null projection requests all columns, which toUserList needs because it reads twelve
		// named columns.
		Cursor cursor = context.getContentResolver().query(uri,null, where, selectionArgs,sortOrder);
		return toUserList(cursor);
	}

	/**
	 * Returns only the first row in the provider's default order, since sortOrder is null. Returns
	 * null when the query yields no cursor or no rows.
	 */
	public User queryUser(String where, String[] selectionArgs) {
		List subscribeList = queryUsers(where, selectionArgs, null);
		return (subscribeList != null && subscribeList.size() > 0) ? (User) subscribeList.get(0) : null;
	}

	/**
	 * Returns null for a null cursor and an empty list for a cursor with no rows.
	 * getColumnIndexOrThrow throws IllegalArgumentException when any of the expected columns is
	 * absent from the cursor.
	 */
	public static List toUserList(Cursor cursor) {
		if (cursor != null) {
			List formatFlowList = new ArrayList(cursor.getCount());
			// On an empty cursor moveToFirst returns false and isAfterLast is already true, so the
			// loop body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				User subscribe = new User();
				subscribe.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow("userId")));
				subscribe.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
				subscribe.setHeadUrl(cursor.getString(cursor.getColumnIndexOrThrow("userHeadUrl")));
				subscribe.setNickname(cursor.getString(cursor.getColumnIndexOrThrow("sex")));
				subscribe.setGender(cursor.getString(cursor.getColumnIndexOrThrow("age")));
				subscribe.setCity(cursor.getString(cursor.getColumnIndexOrThrow("platFormId")));
				subscribe.setProvince(cursor.getString(cursor.getColumnIndexOrThrow("platFormType")));
				subscribe.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("accessToken")));
				subscribe.setBirthday(cursor.getString(cursor.getColumnIndexOrThrow("expiresTime")));
				subscribe.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("sessionId")));
				subscribe.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
				subscribe.setToken(cursor.getString(cursor.getColumnIndexOrThrow("sessionExpiresTime")));
				formatFlowList.add(subscribe);
				cursor.moveToNext();
			}
			// Closed here after the last row, so callers must not use the cursor once this
			// returns.
			cursor.close();
			return formatFlowList;
		}
		return null;
	}

}
