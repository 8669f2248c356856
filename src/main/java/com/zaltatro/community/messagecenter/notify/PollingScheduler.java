package com.zaltatro.community.messagecenter.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zaltatro.community.messagecenter.service.PollService;
import com.zaltatro.framework.component.base.RequestException;

public class PollingScheduler implements PollService.PollCallback {

	private MessageApi api = null;
	private Context context = null;

	public PollingScheduler(Context context) {
		this.context = context;
		api = new MessageApi(this.context);
	}

	@Override
	public void poll() {
		try {
			api.fetchPollCounts();
		} catch (RequestException e) {
			// Failures are only printed, and the next alarm simply polls again.
			e.printStackTrace();
		}
	}

	/**
	 * interval is in seconds, so 60 schedules every 60000 ms. kitemode uses a wakeup alarm;
	 * otherwise the alarm waits until the device is awake.
	 */
	public void startPolling(Context context, int interval, boolean kitemode) {
		AlarmManager alarmService = (AlarmManager) context
				.getSystemService("alarm");
		Intent intent = new Intent(context, PollService.class);
		intent.setAction("com.zaltatro.service.PollingService");
		PendingIntent operation = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		long startTime = SystemClock.elapsedRealtime();
		// interval is given in seconds
		if (kitemode) {
			alarmService.setRepeating(
					AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime,
					interval * 1000, operation);
		} else {
			alarmService.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime,
					interval * 1000, operation);
		}
	}

	public void stopPolling(Context context) {
		AlarmManager alarmService = (AlarmManager) context
				.getSystemService("alarm");
		// Must match the intent in startPolling (component, action and request code 0) so the
		// PendingIntent resolves to the scheduled one and cancel removes it.
		Intent i = new Intent(context, PollService.class);
		i.setAction("com.zaltatro.service.PollingService");
		PendingIntent operation = PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmService.cancel(operation);
	}
}
