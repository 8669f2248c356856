/*
 * Caches one User for the whole process, loading it lazily from the local database, and on logout
 * marks its stored row, resets it and clears the saved message page.
 */
package com.zaltatro.community.user;

import android.content.ContentValues;

import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.preferences.MessagePreferences;

/**
 * 用户信息存储器
 *
 */
public class UserHolder {
	
	private static User currentUser ;
	
	public synchronized static User getCurrentUser() {
		if (currentUser == null) {
			// The query passes null for the selection and its arguments; if no row comes back a
			// blank User is cached, so this method never returns null.
			currentUser = UserDao.getInstance().queryUser(null, null);
			if (currentUser == null) {
				currentUser = new User();
			}
		}
		return currentUser;
	}
	
	/**退出时，清理当前用户数据*/
	public static void logout() {
		ContentValues values = new ContentValues();
		values.put("state", 2);
		// This reads the cached field directly, so getCurrentUser must have run first; the row
		// whose userId matches is given state 2.
		UserDao.getInstance().updateUsers(values, "userId="+currentUser.getUserId(), null);
		currentUser.reset();
		currentUser.setLevel(2);
		MessagePreferences.getPreferences().setLastPage(0);
		
	}
	
	

}
