/*
 * Collects app-wide helpers for activities and views: version and screen queries, layout sizing,
 * activity transitions, a desktop shortcut, request counters kept in MessagePreferences, music
 * stop calls and like-image lookup. setLikeImage tries a bundled drawable through
 * getLikeDrawableId before falling back to a cached PNG via loadCachedBitmap. switchUserDatabase
 * swaps the on-disk database per user through DbFileHelper, DbCleaner and UserDao.
 */
package com.zaltatro.community.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.DbCleaner;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.player.MusicUtils;

import java.io.File;
import java.util.List;

/**
 * 应用工具类
 * 
 */
public class AppUtils {

	/**
	 * Public and mutable, so any code can set it; getSharedValue only reads it.
	 */
	public static String sharedValue = "";

	public static int getVersionCode(Context context) {
	  // Stays -1 when the hard-coded package is not found.
	  int versionCode = -1;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo("com.zaltatro.community",
					PackageManager.GET_CONFIGURATIONS);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionLabel(Context context) {
		// This default is returned if the package lookup fails.
		String versionLabel = "for Android V 1.0.0";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo("com.zaltatro.community", PackageManager.GET_CONFIGURATIONS);
			versionLabel = "for Android V " + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionLabel;
	}

	public static String getSharedValue() {
		return sharedValue;
	}

	public static int[] getScreenSize(Context context) {
		WindowManager windowMg = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowMg.getDefaultDisplay();
		// Raw pixel size of the default display, as {width, height}.
		int[] widthAndHeight = new int[]{ display.getWidth(), display.getHeight()};
		return widthAndHeight;
	}
	
	public static ScreenSize getScreenDensity(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		ScreenSize size = ScreenSize.MSCREEN;
		// Only 120 and values of 240 or more map away from MSCREEN; any other density, such as
		// 213, also gives MSCREEN.
		if (dm.densityDpi >= 240) {
			size = ScreenSize.HSCREEN;
		} else if (dm.densityDpi == 160) {
			size = ScreenSize.MSCREEN;
		} else if (dm.densityDpi == 120) {
			size = ScreenSize.LSCREEN;
		}
		else{
			size = ScreenSize.MSCREEN;
		}
		return size;
	}
	/**
	 * 根据屏幕宽度计算话题布局的宽和高
	 * @param context
	 * @return
	 */
	public static int[] getTopicLayoutSize(Context context){
		int []  widthAndHeight = AppUtils.getScreenSize(context);
		// Width is the screen width minus the padding on both sides; height is two thirds of it,
		// with the division done first. Screen 1080 with padding 20 gives width 1040 and height
		// 346*2 = 692.
		int width = widthAndHeight[0] - context.getResources().getDimensionPixelSize(R.dimen.trend_topic_layout_padding) * 2;
		int height = (width / 3) * 2;
		int[] widthAndHeightNew = {width, height};
		return  widthAndHeightNew;
	}

	// Push进入动画
	public static void applyPushTransition(final Activity activity) {
		// Same slide pair as applyPushTransitionDefault; it takes effect only when called right
		// after startActivity or finish.
		activity.overridePendingTransition(R.anim.activity_r2m_slide, R.anim.activity_m2l_slide);
	}

	/**
	 * 判断当前应用是否在后台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads only the most recent task's top activity, so it needs at least one entry; returns
		// true when that activity belongs to another package.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		return !context.getPackageName().equals(
				list.get(0).topActivity.getPackageName());
	}

	/**
	 * 在桌面创建快捷方式
	 * @param context
	 * @param activity
	 */
	public static void addDesktopShortcut(final Context context, final Class activity) {
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(R.string.app_name));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcutIntent.putExtra("duplicate", false);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut launches the given activity class of this package in a new task.
		intent.setComponent(new ComponentName(context.getPackageName(), activity
				.getName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
				context, R.drawable.icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				iconResource);
		context.sendBroadcast(shortcutIntent);
	}

	public static void resetRequestTimes() {
		// Both counters are stored in MessagePreferences; the reset methods set them to 0, and the
		// increment methods read the stored value and write back one more.
		MessagePreferences.getPreferences().setRequestTimes(0);
	}

	public static void resetRequestFailTimes() {
		MessagePreferences.getPreferences().setRequestFailTimes(0);
	}

	public static void incrementRequestTimes() {
		MessagePreferences.getPreferences().setRequestTimes(
				MessagePreferences.getPreferences().getRequestTimes() + 1);
	}

	public static void incrementRequestFailTimes() {
		MessagePreferences.getPreferences()
				.setRequestFailTimes(
						MessagePreferences.getPreferences()
								.getRequestFailTimes() + 1);
	}

	public static void releasePlayer() {
		// releasePlayer and stopMusic both just call MusicUtils.stop.
		MusicUtils.stop();
	}

	public static void stopMusic() {
		MusicUtils.stop();
	}

	public static void applyPushTransitionDefault(final Activity activity) {
		activity.overridePendingTransition(R.anim.activity_r2m_slide, R.anim.activity_m2l_slide);
	}

	public static void applyPopTransition(final Activity activity) {
		// Reverse of the push transition, using the l2m and m2r slide resources.
		activity.overridePendingTransition(R.anim.activity_l2m_slide, R.anim.activity_m2r_slide);
	}

	/**
	 * 获取可用磁盘空间
	 * @param context
	 * @return
	 */
	public static long getAvailableStorage(Context context) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount() * blockSize;
		long availableBlocks = stat.getAvailableBlocks();
		// Bytes free to apps on the data partition: available blocks times block size.
		long availableByteStorage = availableBlocks * blockSize;

		return availableByteStorage;
	}

	public static Bitmap loadCachedBitmap(String name) {
		// The file is looked up as <facialDir><name>.png. Returns null when it does not
		// exist.
		String path = String.format(StoragePaths.facialDir + "%s.png", name);
		if (new File(path).exists()) {
			return BitmapFactory.decodeFile(path);
		} else {
			return null;
		}
	}

	/**
	 * Returns -1 for a null or empty name; otherwise returns the id of drawable like_<name> in
	 * this package.
	 */
	public static int getLikeDrawableId(Context context, String name) {
		if (TextUtils.isEmpty(name)) {
			return -1;
		}
		return context.getResources().getIdentifier(String.format("like_%s", name),
				"drawable", context.getPackageName());
	}

	/**
	 * Tries the bundled like_ drawable first, then <name>.png under facialDir; returns false,
	 * leaving the view unchanged, when the name is empty or neither source exists.
	 */
	public static boolean setLikeImage(Context context, ImageView imageView, String face) {
		int drawableId = getLikeDrawableId(context, face);
		// getIdentifier 找不到资源时返回 0
		if (drawableId != -1 && drawableId != 0) {
			imageView.setImageResource(drawableId);
		} else if (!TextUtils.isEmpty(face)) {
			Bitmap cachedBitmap = loadCachedBitmap(face);
			if (cachedBitmap != null) {
				imageView.setImageBitmap(cachedBitmap);
			}
			else
				return false;
		}
		else
			return false;
		return true;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results: 3 dp at density 1.5 gives 4.5 +
		// 0.5, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据User对象将db备份处理
	 * @param context
	 * @param user
	 */
	public static void switchUserDatabase(Context context, User user){
		// Reads the stored user, if any, to compare with the incoming one.
		User queryUser = UserDao.getInstance().queryUser(null, null);
		// When a different user is stored, the current db is saved as <oldId>_community.db. The
		// new user's saved copy, if any, is migrated with 4 and copied back as community.db.
		// Otherwise all data is cleared. Either way the new user is then written.
		if (queryUser != null && queryUser.getUserId() != user.getUserId()) {
			VoiceLog.logDebugWithTag("111", "backup db...oldUserId=" + queryUser.getUserId());
			// The live database must be copied out before the restore overwrites community.db.
			DbFileHelper.copyDbToFiles(context, "community.db", queryUser.getUserId() +"_"+"community.db");
			
			String userDbName = user.getUserId() +"_"+"community.db";
			if (DbFileHelper.hasFileInFilesDir(context, userDbName)) {
				DbFileHelper.openAndMigrate(context, 
						userDbName,
						4);
				DbFileHelper.restoreDbFromFiles(context, 
						userDbName, 
						"community.db");
				// The restored users row still holds that user's earlier session.
				UserDao.getInstance().deleteUsers(null, null);
				UserDao.getInstance().insertUser(user);
			} else {
				DbCleaner.clearAll();
				UserDao.getInstance().insertUser(user);
			}
		} else {
			// With no stored user or the same user, the database stays and only the users row is
			// replaced.
			UserDao.getInstance().deleteUsers(null, null);
			UserDao.getInstance().insertUser(user);
		}
	}
}
