/*
 * Wraps one named preferences store as a lazily created singleton, with typed getters and setters
 * for message-screen and app-update state. That state covers the backup version, the guide flag,
 * the pending new version's name, title, content, URL, code and forced-update flag, the launch
 * update check, the last page, request counters, resource versions and the shortcut flag.
 * getPreferences builds the store on first use from the application instance and a name made of
 * the package name plus "message". Each getter passes its own fallback value to the inherited
 * reader, for example -1 for versions and "" for strings.
 */
package com.zaltatro.community.preferences;

import android.content.Context;
import android.graphics.Paint;

import com.zaltatro.community.R;
import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.framework.component.prefs.PreferencesStore;

import java.io.File;

public class MessagePreferences extends PreferencesStore {
	/**
	 * Volatile so that the unsynchronized first check in getPreferences sees a fully built
	 * instance published by another thread.
	 */
	private static volatile MessagePreferences instance = null;

	private MessagePreferences(Context context, String name) {
		super(context, name);
	}

	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * inner test stops two threads that both saw null from building two stores.
	 */
	public static MessagePreferences getPreferences() {
		if (instance == null) {
			synchronized (MessagePreferences.class) {
				if (instance == null) {
					Context context = CommunityApplication.getInstance();
					String name = context.getPackageName() + "message";
					instance = new MessagePreferences(context, name);
				}
			}
		}
		return instance;
	}

	public int getBackupVersion() {
		// The fallback is -1, which keeps an unset backup version apart from any real version
		// number of zero or more.
		return getInt("backup_version", -1);
	}

	public void setBackupVersion(int value) {
		putInt("backup_version", value);
	}

	public void setGuideMy(boolean isguided) {
		putBoolean("guide_my", isguided);
	}

	public boolean isGuideMy() {
		return getBoolean("guide_my", false);
	}

	public String getNewVersionName() {
		return getString("new_version_name", "");
	}

	public void setNewVersionName(String name) {
		putString("new_version_name", name);
	}

	public String getNewVersionTitle() {
		return getString("new_version_title", "");
	}

	public void setNewVersionTitle(String name) {
		putString("new_version_title", name);
	}

	public String getNewVersionContent() {
		return getString("new_version_content", "");
	}

	public void setNewVersionContent(String name) {
		putString("new_version_content", name);
	}

	public String getNewVersionUrl() {
		return getString("new_version_url", "");
	}

	public void setNewVersionUrl(String url) {
		putString("new_version_url", url);
	}

	public int getVersionMustUpdate() {
		// The fallback is 0, so an unset flag reads the same as an explicitly stored 0.
		return getInt("version_must_update", 0);
	}

	public void setVersionMustUpdate(int must) {
		putInt("version_must_update", must);
	}
	
	public int getNewVersionCode() {
		return getInt("new_version_code", -1);
	}

	public void setNewVersionCode(int version) {
		putInt("new_version_code", version);
	}
	
	public boolean isCheckUpdateLaunch() {
		// The fallback is true, so the launch update check counts as enabled until something
		// stores false.
		return getBoolean("check_update_launch", true);
	}

	public void setCheckUpdateLaunch(boolean is) {
		putBoolean("check_update_launch", is);
	}
	
	public void setLastPage(int lastPage) {
		putInt("last_page", lastPage);
	}

	public int getLastPage() {
		return getInt("last_page", 0);
	}
	
	public int getRmVoiceLength() {
			// The default is computed on every call, even when a value is stored. Java evaluates
			// the argument before getInt runs, so this always costs resource lookups and a text
			// measurement.
			return getInt("rm_voice_length", computeRmVoiceLength());
	}

	public int getRequestTimes() {
		return getInt("request_times", 0);
	}

	public void setRequestTimes(int times) {
		putInt("request_times", times);
	}

	public int getRequestFailTimes() {
		return getInt("request_fail_times", 0);
	}

	public void setRequestFailTimes(int times) {
		putInt("request_fail_times", times);
	}
	
	public String getWaterSourceVersion() {
		return getString("water_source_version", "");
	}

	public void setWaterSourceVersion(String version) {
		putString("water_source_version", version);
	}

	public boolean isCreateShortcut() {
		return getBoolean("create_shortcut", false);
	}
	
	public String getFacialSourceVersion() {
		// Ties the stored version to the facial files on disk. If like_info.txt is missing under
		// StoragePaths.facialDir, it returns "" even when a version is stored, so the resources
		// look unversioned.
		File file = new File(StoragePaths.facialDir + "like_info.txt");
		if(!file.exists()){
			return "";
		}
		return getString("facial_source_version", "");
	}

	public void setFacialSourceVersion(String version) {
		putString("facial_source_version", version);
	}
	
	public void setCreateShortcut(boolean create) {
		putBoolean("create_shortcut", create);
	}
	
	// 计算得到录音图片的宽度
	private int computeRmVoiceLength() {
		// Each dimension is read from the application's resources in pixels, so the result depends
		// on the device density.
		int headWidth = CommunityApplication.getInstance().getResources()
				.getDimensionPixelSize(R.dimen.message_userhead_width);
		int voiceBgMarginLeft = CommunityApplication.getInstance()
				.getResources().getDimensionPixelSize(
						R.dimen.message_voicebg_marginLeft);
		int voiceBgMarginRight = CommunityApplication.getInstance()
				.getResources().getDimensionPixelSize(
						R.dimen.message_voicebg_marginRight);
		int voiceBgPaddingLeft = CommunityApplication.getInstance()
				.getResources().getDimensionPixelSize(
						R.dimen.message_voicebg_paddingLeft);
		int voiceTextMarginRight = CommunityApplication.getInstance()
				.getResources().getDimensionPixelSize(
						R.dimen.message_voicetext_marginRight);
		int voiceListCommonMargin = CommunityApplication.getInstance()
				.getResources().getDimensionPixelSize(
						R.dimen.message_list_common_margin);
		int[] resolution = AppUtils.getScreenSize(CommunityApplication
				.getInstance());
		Paint mPaint = new Paint();
		mPaint.setTextSize(AppUtils.dpToPx(CommunityApplication
				.getInstance(), 14));
		// Only the measured width of this fixed text at 14dp enters the result, so changing its
		// length changes the computed width.
		String test = "aaaabbbbccccdddd:";
		int textWidth = (int) mPaint.measureText(test);
		// A further 25dp is subtracted along with the margins and text width.
		int times = AppUtils.dpToPx(CommunityApplication.getInstance(),
				25);
		// Starts from the screen width and subtracts every margin, padding and width above.
		// Example: on a 1080px screen where the subtracted terms sum to 700px, the result is 380.
		// Nothing here clamps the result, so a narrow screen with large dimens yields a negative
		// width.
		return resolution[0] - voiceListCommonMargin - headWidth
				- voiceBgMarginLeft - voiceBgMarginLeft - voiceBgPaddingLeft
				- textWidth - voiceTextMarginRight - voiceBgMarginRight
				- voiceListCommonMargin - times;
	}

}
