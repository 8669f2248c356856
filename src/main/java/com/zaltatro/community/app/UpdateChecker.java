/*
 * Update-check client that builds UpdateResult objects either from the server or from values saved
 * in MessagePreferences. requestUpdate sends the app name and installed version code and lets
 * UpdateResult parse the reply; buildLocalResult rebuilds a result from saved fields. Both paths
 * put the download URL in the static AppUtils.sharedValue rather than in the result, and later
 * code reads it from there.
 */
package com.zaltatro.community.app;

import android.content.Context;

import com.zaltatro.community.common.ApiRequestFactory;
import com.zaltatro.community.messagecenter.notify.BaseMessageApi;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.framework.component.base.RequestException;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 检测更新
 */
public class UpdateChecker extends BaseMessageApi {

	private MessagePreferences config = null;

	public UpdateChecker(Context context) {
		super(context);
		config = MessagePreferences.getPreferences();
	}

	/**
	 * The result doubles as the response handler, so onResponse fills its fields during execute;
	 * getToken supplies the update URL from UrlPreferences.
	 */
	public UpdateResult requestUpdate() throws RequestException {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("app_name", "shuoba");
		params.put("version_code", AppUtils.getVersionCode(context));
		
		UpdateResult result = new UpdateResult();

		execute(params, ApiRequestFactory.checkAndroidUpdate(), getToken(),
				(ResponseHandler) result);
		return result;
	}

	public UpdateResult buildLocalResult() {
		UpdateResult result = new UpdateResult();
		
		// A saved code above the installed one means a newer build was seen earlier, e.g.
		// installed 12 and saved 15 gives newVersion true with code 15; otherwise every other
		// field keeps its default.
		if (AppUtils.getVersionCode(context) < config.getNewVersionCode()) {
			result.setNewVersion(true);
			result.setVersionCode(config.getNewVersionCode());
			
			result.setTitle(config.getNewVersionTitle());
			result.setVersionInfo(config.getNewVersionContent());
			result.setVersionName(config.getNewVersionName());
			
			result.setMustUpdate(config.getVersionMustUpdate());
			AppUtils.sharedValue = config.getNewVersionUrl();
		} else {
			result.setNewVersion(false);
		}

		return result;
	}

	/**
	 * Defaults (newVersion false, versionCode -1, empty strings, mustUpdate 0) remain for any
	 * field that is not set.
	 */
	public class UpdateResult extends ResponseHandler {

		private boolean newVersion = false;
		
		private String title = "";
		private String versionInfo = "";
		private int versionCode = -1;
		private String versionName = "";
		
		private int mustUpdate = 0;
		
		@Override
		public void onResponse(byte[] ret) {
			String json = new String(ret);
			try {
				// new_version, version_url, version_code and version_name are required;
				// version_info, must_update and title are optional and keep their defaults when
				// null.
				JSONObject resultJson = new JSONObject(json).getJSONObject("result");
				
				this.newVersion = resultJson.getBoolean("new_version");
				if (!resultJson.isNull("version_info")) {
					this.versionInfo = resultJson.getString("version_info");
				}
				AppUtils.sharedValue = resultJson.getString("version_url");
				this.versionCode = resultJson.getInt("version_code");
				this.versionName = resultJson.getString("version_name");
				
				if( !resultJson.isNull("must_update") ){
					this.mustUpdate = resultJson.getInt("must_update");
				}
				
				if( !resultJson.isNull("title") ){
					this.title = resultJson.getString("title");
				}
				
			} catch (Exception e) {
				// Any parse failure reports no update, but fields already assigned, including the
				// shared URL, keep their parsed values.
				e.printStackTrace();
				this.newVersion = false;
			}
			
		}

		public boolean isNewVersion() {
			return this.newVersion;
		}

		public void setNewVersion(boolean newVersion) {
			this.newVersion = newVersion;
		}

		public String getVersionInfo() {
			return this.versionInfo;
		}

		public void setVersionInfo(String versionInfo) {
			this.versionInfo = versionInfo;
		}

		public int getVersionCode() {
			return versionCode;
		}

		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}

		public String getVersionName() {
			return this.versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public int getMustUpdate() {
			return mustUpdate;
		}

		public void setMustUpdate(int mustUpdate) {
			this.mustUpdate = mustUpdate;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

	@Override
	public String getToken() {
		return UrlPreferences.getPreferences().getUpdateUrl();
	}
}
