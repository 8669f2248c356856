/*
 * Drives the update flow from check to install and shows download progress in a status-bar
 * notification. checkUpdate asks UpdateChecker and saves a found version to MessagePreferences;
 * startDownload posts the notification and hands URL and target path to DownloadServiceManager.
 * DownloadCallback turns download events into messages for UpdateHandler, which edits the shared
 * notification and, after completion, launches the package installer on the saved file.
 * getUpdateInfo or checkUpdate must fill updateInfo before startDownload.
 */
package com.zaltatro.community.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.zaltatro.download.DownloadEventAdapter;
import com.zaltatro.download.DownloadItem;
import com.zaltatro.community.R;
import com.zaltatro.community.app.UpdateChecker.UpdateResult;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.download.DownloadServiceManager;

import java.io.File;

/**
 * 检测更新
 * 
 * 
 */
public class UpdateNotifier {

	private Context context = null;
	private UpdateChecker updateChecker = null;
	private MessagePreferences config = null;

	/**
	 * Written by the constructor, checkUpdate, startDownload and onError.
	 */
	private final int stateIdle = 0;
	private final int stateChecking = 1;
	private final int stateNoUpdate = 2;
	private final int stateUpdateFound = 3;
	private final int stateDownloading = 4;
	private final int stateDownloaded = 5;
	private final int stateFailed = 6;

	private final int messageDownloadDone = 0x00010001;
	private final int messageDownloadFailed = 0x00010002;
	private final int messageProgress = 0x00010003;
	private final int messageInstall = 0x00010004;

	private String apkPath = "";
	private int state = stateIdle;
	private UpdateResult updateInfo = null;
	private UpdateHandler handler = null;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
	RemoteViews notificationView;
	
	/**
	 * Volatile together with the double-checked lock in getInstance, so one instance is built and
	 * every thread sees it fully constructed.
	 */
	private static volatile UpdateNotifier instance = null;
	public static UpdateNotifier getInstance() {
		if ( instance == null ) {
			synchronized (UpdateNotifier.class) {
				if ( instance == null )
				{
					Context ctx = CommunityApplication.getInstance().getApplicationContext();
					instance = new UpdateNotifier(ctx);
				}
			}
		}
		return instance;
	}
	
	private UpdateNotifier(Context context) {
		this.context = context;
		this.state = stateChecking;

		// Handler() binds to the looper of the thread running this constructor, the first caller
		// of getInstance, so all notification edits run on that thread.
		this.handler = new UpdateHandler();
		this.updateChecker = new UpdateChecker(context);
		this.config = MessagePreferences.getPreferences();
	}

	private class DownloadCallback extends DownloadEventAdapter {

		private long downloadedBytes = 0;
		private long totalBytes = 1;

		public DownloadCallback() {

		}

		@Override
		public void onStateChanged(DownloadItem download, int state) {
			super.onStateChanged(download, state);
			// State 5 sends the done message and state 4 sends nothing; every other state reports
			// progress.
			if (state == 5) {
				sendStateMessage(messageDownloadDone);
			} else if (state != 4) {
				downloadedBytes = download.getHaveRead();
				totalBytes = download.getFileSize();

				// Multiplied by 100 in long before dividing, so e.g. 512000 of 2048000 bytes gives
				// 25 instead of truncating to 0.
				int percent = (int) (100 * downloadedBytes / totalBytes);

				Message msg = new Message();
				msg.arg1 = percent;
				msg.what = messageProgress;
				postMessage(msg);
			}
		}

		@Override
		public void onError(DownloadItem download, int state) {
			super.onError(download, state);
			// 下载失败了之后的操作
			UpdateNotifier.this.state = stateFailed;
			sendStateMessage(messageDownloadFailed);
		}

	}

	/**
	 * 获取返回的更新信息
	 * 
	 * @return
	 */
	public UpdateResult getUpdateInfo() {
		// Falls back to the saved local result once and caches it; later calls return that object
		// until checkUpdate replaces it.
		if (this.updateInfo != null) {
			return this.updateInfo;
		} else {
			this.updateInfo = updateChecker.buildLocalResult();
			return this.updateInfo;
		}
	}

	public UpdateResult checkUpdate() throws RequestException {
		// The switch has only a default branch, so every call makes a fresh request whatever the
		// state.
		switch (state) {
		default:
		{
			// If requestUpdate throws, the exception propagates and state stays stateIdle.
			this.state = stateIdle;
			this.updateInfo = updateChecker.requestUpdate();
			if (this.updateInfo.isNewVersion()) {
				this.state = stateUpdateFound;

				// Compared before setNewVersionCode overwrites the saved code, so the launch flag
				// is set only for a newer version: saved 14 and server 15 sets it, saved 15 and
				// server 15 does not.
				if (this.updateInfo.getVersionCode() > config.getNewVersionCode()){
					config.setCheckUpdateLaunch(true);
				}
				
				config.setVersionMustUpdate(this.updateInfo.getMustUpdate());
				config.setNewVersionCode(this.updateInfo.getVersionCode());
				config.setNewVersionTitle(this.updateInfo.getTitle());
				config.setNewVersionContent(this.updateInfo.getVersionInfo());
				config.setNewVersionName(this.updateInfo.getVersionName());
				config.setNewVersionUrl(AppUtils.sharedValue);
			} else {
				this.state = stateNoUpdate;
			}
			return this.updateInfo;
		}
		}
	}

	@SuppressWarnings("deprecation")
	public void startDownload() {
		if (this.updateInfo == null) {
			throw new IllegalAccessError("请在开始下载之前先进行检测");
		}
		this.state = stateDownloading;
		showDownloadNotification();
		// Target file is the APK folder plus v and the version code, e.g. code 15 gives apkDir +
		// "v15"; the handler reads this same path to install.
		this.apkPath = StoragePaths.apkDir + "v"
				+ String.valueOf(this.updateInfo.getVersionCode());
		DownloadServiceManager.download(AppUtils.getSharedValue(),
				this.apkPath, new DownloadCallback());
	}

	@SuppressWarnings("deprecation")
	private void showDownloadNotification() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		
		notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_item);
		notificationView.setTextViewText(R.id.notificationTitle, "正在下载");
		notificationView.setTextViewText(R.id.notificationPercent, "0%");
		notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);

		notification.tickerText = "新版说吧下载";
		notification.contentView = notificationView;
		notification.icon = R.drawable.icon;
		
		Intent intent = new Intent(context, CancelUpdateActivity.class);
		// Tapping the notification opens CancelUpdateActivity, which cancels id 1238801 and
		// removes the download.
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.contentIntent = pendingIntent;
        
		
		// Later updates reuse this id and this Notification object, so each notify replaces the
		// single entry.
		notificationManager.notify(1238801, notification);
	}

	private void sendStateMessage(int what) {
		this.handler.sendEmptyMessage(what);
	}

	private void postMessage(Message msg) {
		this.handler.sendMessage(msg);
	}

	private class UpdateHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case messageDownloadDone: {
				Uri uri = Uri.fromFile(new File(apkPath));
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, installIntent, 0);
				// Replaces the progress view with a standard title and text whose tap opens the
				// installer; auto-cancel removes the entry once tapped.
				notification.setLatestEventInfo(context, "说吧", "下载成功",
						pendingIntent);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.tickerText = "新版说吧下载完成";
				notificationManager.notify(1238801, notification);

				handler.sendEmptyMessage(messageInstall);
				break;
			}
			case messageDownloadFailed:
				notification.tickerText = "新版说吧下载失败";
				// Tapping still opens the cancel activity intent stored by
				// showDownloadNotification.
				notification.setLatestEventInfo(context, "说吧", "下载失败",
						pendingIntent);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(1238801, notification);
				break;
			case messageProgress:
				int percent = msg.arg1;
				notificationView.setTextViewText(R.id.notificationPercent, percent + "%");
				notificationView.setProgressBar(R.id.notificationProgress, 100, percent, false);
				// RemoteViews edits reach the status bar only when the notification is posted
				// again.
				notificationManager.notify(1238801, notification);
				break;
			case messageInstall: {
				Intent intentx = new Intent();
				// Needed because context is the application context, and starting an activity from
				// outside an activity requires a new task.
				intentx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentx.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(apkPath));
				intentx.setDataAndType(uri,
						"application/vnd.android.package-archive");
				context.startActivity(intentx);
				break;
			}
			}
		}

	}

}
