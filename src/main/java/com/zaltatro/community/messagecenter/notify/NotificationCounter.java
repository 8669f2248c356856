package com.zaltatro.community.messagecenter.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.MixDao;
import com.zaltatro.community.main.NotificationActivity;
import com.zaltatro.community.preferences.RefreshTimePreferences;
import com.zaltatro.community.util.AppUtils;

/**
 * Process-wide singleton. total is the server's count and last is the count already seen and
 * stored. New equals total minus last; for example total 7 and last 4 give 3 new.
 */
public class NotificationCounter {

	private static volatile NotificationCounter instance = null;
	private int totalEvents = 0;
	private int savedEvents = 0;
	private int totalNotices = 0;
	private int totalFeeds = 0;
	private int lastEvents = 0;
	private int lastNotices = 0;
	private int lastFeeds = 0;
	private int notifiedTotal = 0;
	private CounterListener listener = null;
	private Context context = null;
	private RefreshTimePreferences settings = null;
	private MixDao store = null;

	/**
	 * Totals start equal to the stored counts, so nothing counts as new until the first poll.
	 */
	private NotificationCounter(Context context) {
		this.context = context;
		settings = RefreshTimePreferences.getPreferences();
		store = MixDao.getInstance();
		lastEvents = store.getTopicCount();
		lastNotices = store.getMessageCount();
		lastFeeds = store.getTrendCount();
		totalEvents = lastEvents;
		savedEvents = lastEvents;
		totalNotices = lastNotices;
		totalFeeds = lastFeeds;
	}

	/**
	 * Double-checked locking on a volatile field. Only the first caller's context is kept.
	 */
	public static NotificationCounter getInstance(Context context) {
		if (instance == null) {
			synchronized (NotificationCounter.class) {
				if (instance == null) {
					instance = new NotificationCounter(context);
				}
			}
		}
		return instance;
	}

	public void reload() {
		lastEvents = store.getTopicCount();
		lastNotices = store.getMessageCount();
		lastFeeds = store.getTrendCount();
		totalEvents = lastEvents;
		totalNotices = lastNotices;
		totalFeeds = lastFeeds;
	}

	public void clearEvents() {
		// Uses savedEvents rather than totalEvents, so marking as seen only reaches the count the
		// last message list reported.
		lastEvents = savedEvents;
		store.updateMessageCount(lastEvents);
		// Feeds are not part of getNewTotal, so unseen feeds never keep the notification up.
		if (getNewTotal() <= 0 && notificationManager != null) {
			notificationManager.cancel(notificationId);
		}
	}

	public void clearNotices() {
		lastNotices = totalNotices;
		store.updateNotificationCount(lastNotices);
		if (getNewTotal() <= 0 && notificationManager != null) {
			notificationManager.cancel(notificationId);
		}
	}

	public void clearFeeds() {
		lastFeeds = totalFeeds;
		store.updateTrendCount(lastFeeds);
		if (getNewTotal() <= 0 && notificationManager != null) {
			notificationManager.cancel(notificationId);
		}
	}

	public int getTotalEvents() {
		return totalEvents;
	}

	public void setTotalEvents(int totalEvents) {
		this.totalEvents = totalEvents;
		// Also resets savedEvents, so a message list parsed before this poll loses its
		// event_count.
		savedEvents = totalEvents;
		if (listener != null && this.totalEvents - lastEvents > 0) {
			listener.onEventsAdded(this.totalEvents - lastEvents);
		}
	}

	public void setSavedEvents(int savedEvents) {
		this.savedEvents = savedEvents;
	}

	public int getTotalNotices() {
		return totalNotices;
	}

	public void setTotalNotices(int totalNotices) {
		this.totalNotices = totalNotices;
		if (listener != null && this.totalNotices - lastNotices > 0) {
			listener.onNoticesAdded(this.totalNotices - lastNotices);
		}
	}

	public void setTotalFeeds(int totalFeeds) {
		this.totalFeeds = totalFeeds;
		if (listener != null && this.totalFeeds - lastFeeds > 0) {
			listener.onFeedsAdded(this.totalFeeds - lastFeeds);
		}
	}

	public int getNewEvents() {
		return totalEvents - lastEvents;
	}

	public int getNewNotices() {
		return totalNotices - lastNotices;
	}

	public void resetCounts() {
		lastNotices = store.getMessageCount();
		lastEvents = store.getTopicCount();
	}

	public int getNewTotal() {
		return getNewEvents() + getNewNotices();
	}

	public void setEventCount(int count) {
		settings.setFollowerCount(count);
	}

	public int getStoredEventCount() {
		return settings.getFollowerCount();
	}

	public void setStoredEventCount(int count) {
		settings.setFollowingCount(count);
	}

	public int getStoredNoticeCount() {
		return settings.getFollowingCount();
	}

	public void onNewMessages(int num) {
		// Zero or negative deltas reach neither the listener nor the notification.
		if (num > 0) {
			if (listener != null) {
				listener.onMessagesAdded(num);
			}
			// notify only when the totals grew past what was already shown
			if (notifiedTotal < getTotalEvents() + getTotalNotices()) {
				notifiedTotal = getTotalEvents() + getTotalNotices();
				showNotification();
			}
		}
	}

	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
	public final int NOTIFY_CMD = 65537;
	/**
	 * The fixed id makes each notify replace the previous notification instead of stacking.
	 */
	private int notificationId = R.drawable.icon;

	private void showNotification() {
		// Nothing is shown while the app is in the foreground. The notification is built once and
		// reused.
		if (AppUtils.isAppInBackground(context)) {
			if (notificationManager == null) {
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			if (notification == null) {
				notification = new Notification();
				notification.icon = R.drawable.icon;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent intent = new Intent();
				ComponentName comp = new ComponentName(context,
						NotificationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setComponent(comp);
				intent.putExtra("cmd", NOTIFY_CMD);
				pendingIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.defaults = Notification.DEFAULT_ALL;
				notification.setLatestEventInfo(context, "说吧通知",
						"您有新的消息!", pendingIntent);
			}
			notificationManager.notify(notificationId, notification);
		}
	}

	public void setListener(CounterListener listener) {
		this.listener = listener;
	}

	public interface CounterListener {

		public void onMessagesAdded(int num);

		public void onEventsAdded(int num);

		public void onNoticesAdded(int num);

		public void onFeedsAdded(int num);
	}
}
