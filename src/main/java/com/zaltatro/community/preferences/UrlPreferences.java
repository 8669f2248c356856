/*
 * Supplies server endpoint URLs from a lazily created singleton store whose name is the package
 * name plus "url". Each getter reads its own key and passes a string resource as the fallback.
 * VoiceLog.isDebugEnabled() is checked on each call to choose between the test resource and the
 * release resource, so any URL that has been stored takes precedence over both defaults.
 */
package com.zaltatro.community.preferences;

import android.content.Context;

import com.zaltatro.community.R;
import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.component.prefs.PreferencesStore;

public class UrlPreferences extends PreferencesStore {

	private static UrlPreferences instance;

	/**
	 * Kept so the getters can resolve their fallback string resources; getPreferences passes the
	 * application instance here.
	 */
	private Context context;

	public UrlPreferences(Context ctx, String name) {
		super(ctx, name);
		context = ctx;
	}

	/**
	 * The whole method is synchronized, so every call takes the class lock, including calls made
	 * after the instance already exists.
	 */
	public static synchronized UrlPreferences getPreferences() {
		if (instance == null) {
			Context context = CommunityApplication.getInstance();
			String name = context.getPackageName() + "url";
			instance = new UrlPreferences(context, name);
		}
		return instance;
	}

	public String getJsonrpcUrl() {
		// The debug check runs per call, so a change in the logging state switches the fallback
		// between test and release URLs without rebuilding the store.
		if (VoiceLog.isDebugEnabled()) {
			return getString("jsonrpc_url", context
					.getString(R.string.jsonrpc_url_test));
		} else {
			return getString("jsonrpc_url",context
					.getString(R.string.jsonrpc_url));
		}
		
	}

	public String getVoiceUrl() {
		if (VoiceLog.isDebugEnabled()) {
			return getString("voice_url", context
					.getString(R.string.voice_url_test));
		} else {
			return getString("voice_url",context
					.getString(R.string.voice_url));
		}
		
	}

	public String getImageUrl() {
		if (VoiceLog.isDebugEnabled()) {
			return getString("image_url", context
					.getString(R.string.image_url_test));
		} else {
			return getString("image_url",context
					.getString(R.string.image_url));
		}
		
	}
	
	public String getImageThumbUrl() {
		// Both branches read the thumbnail key; only the fallback resource differs.
		if (VoiceLog.isDebugEnabled()) {
			return getString("image_thumb_url", context
					.getString(R.string.image_thumb_url_test));
		} else {
			return getString("image_thumb_url",context
					.getString(R.string.image_thumb_url));
		}
		
	}

	public String getUpdateUrl() {
		if (VoiceLog.isDebugEnabled()) {
			return getString("update_url", context
					.getString(R.string.update_url_test));
		} else {
			return getString("update_url",context
					.getString(R.string.update_url));
		}
		
	}
}
