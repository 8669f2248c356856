/*
 * Keeps trend timestamps in a store that is separate for each signed-in user, named with the
 * package name plus "trend[userId]". getPreferences must run before the getters and setters,
 * because they read and write through the static instance and not the object they are called on.
 * The timestamp getters pass the current time as their fallback.
 */
package com.zaltatro.community.preferences;

import android.content.Context;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.framework.component.prefs.PreferencesStore;

import java.util.Date;

public class TrendPreferences extends PreferencesStore {

	private static volatile TrendPreferences instance = null;

	/**
	 * Records the store name the cached instance was built with, so getPreferences can compare it
	 * with the freshly built name and notice a change of user.
	 */
	private static volatile String instanceName = null;

	private TrendPreferences(Context ctx, String name) {
		super(ctx, name);
	}

	public static TrendPreferences getPreferences() {
		Context context = CommunityApplication.getInstance();
		// The name is built on each call. The instance is rebuilt when the current
		// user differs from the one it was built for.
		String name = context.getPackageName() + "trend["
				+ UserHolder.getCurrentUser().getUserId()
				+ "]";
		if (instance == null || !name.equals(instanceName)) {
			synchronized (RefreshTimePreferences.class) {
				if (instance == null || !name.equals(instanceName)) {
					instance = new TrendPreferences(context, name);
					instanceName = name;
				}
			}
		}
		return instance;
	}

	public long getDate() {
		// Through instance, this reads the store of whichever user getPreferences last built, even
		// if it is called on an older reference.
		return instance.getLong("date", new Date().getTime());
	}

	public void setDate(long date) {
		instance.putLong("date", date);
	}

	public long getMyfragDate() {
		return instance.getLong("myfrag_date", new Date().getTime());
	}

	public void setMyfragDate(long date) {
		instance.putLong("myfrag_date", date);
	}
}
