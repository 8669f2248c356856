/*
 * Singleton store for the last refresh times of two lists and for cached follower and following
 * counts. getPreferences builds it lazily with double-checked locking, passing the same
 * package-name-plus-"message" store name that MessagePreferences uses. The time getters fall back
 * to the current clock when given no stored value.
 */
package com.zaltatro.community.preferences;

import android.content.Context;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.framework.component.prefs.PreferencesStore;

import java.util.Date;

public class RefreshTimePreferences extends PreferencesStore {

	private static volatile RefreshTimePreferences instance = null;

	private RefreshTimePreferences(Context context, String name) {
		super(context, name);
	}

	public static RefreshTimePreferences getPreferences() {
		if (instance == null) {
			synchronized (RefreshTimePreferences.class) {
				if (instance == null) {
					Context context = CommunityApplication.getInstance();
					String name = context.getPackageName() + "message";
					instance = new RefreshTimePreferences(context, name);
				}
			}
		}
		return instance;
	}

	public long getRmLastRefreshTime() {
		// new Date() is evaluated on every call, so until a time is stored, each read returns the
		// moment of that call and the value moves forward between calls.
		return getLong("rm_last_refresh_time", new Date().getTime());
	}

	public void setRmLastRefreshTime(long time) {
		putLong("rm_last_refresh_time", time);
	}

	public long getNtLastRefreshTime() {
		return getLong("nt_last_refresh_time", new Date().getTime());
	}

	public void setNtLastRefreshTime(long time) {
		putLong("nt_last_refresh_time", time);
	}

	public int getFollowerCount() {
		return getInt("follower_count", 0);
	}

	public void setFollowerCount(int count) {
		putInt("follower_count", count);
	}

	public int getFollowingCount() {
		return getInt("following_count", 0);
	}

	public void setFollowingCount(int count) {
		putInt("following_count", count);
	}

}
