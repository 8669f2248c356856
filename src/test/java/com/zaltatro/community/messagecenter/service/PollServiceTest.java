package com.zaltatro.community.messagecenter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.zaltatro.community.R;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.main.NotificationActivity;
import com.zaltatro.community.messagecenter.MessageScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The alarm starts PollService, which MainActivity has bound to its polling scheduler.
 */
@RunWith(RobolectricTestRunner.class)
public class PollServiceTest {

	private MessageScene scene;
	private ServiceController<PollService> service;
	private MainActivity main;
	private Intent alarm;

	@Before
	public void setUp() throws Exception {
		scene = new MessageScene();
		// The bind intent's component is registered with the shadow application below, so the main
		// screen's bindService reaches this created service's binder.
		Intent bind = new Intent(scene.app, PollService.class).setAction("com.zaltatro.service.PollingService");
		service = Robolectric.buildService(PollService.class, bind).create();
		shadowOf(scene.app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				service.get().onBind(bind));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlarmManager alarms = (AlarmManager) scene.app.getSystemService(Context.ALARM_SERVICE);
		// The main screen schedules the alarm on start, so it must be built first; the intent
		// saved in the alarm's PendingIntent is what each tick replays.
		alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
	}

	@After
	public void tearDown() {
		scene.close();
	}

	/** Alarm ticks until one polls (in the background, every 61st), and that poll's end. */
	private void poll() throws InterruptedException {
		// With the app behind the home screen only one tick in 61 polls, so 61 ticks give exactly
		// one poll whichever tick it falls on.
		for (int tick = 0; tick < 61; tick++) {
			service.withIntent(alarm).startCommand(0, tick);
		}
		// Polling runs on PollThread threads; joining every one lets the server answers arrive
		// before results posted to the main looper are run below.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof PollService.PollThread) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pollCountsNewItemsRaisesNotificationAndBadgeAndNothingNewRaisesNone() throws Exception {
		// The notification is only checked with the app in the background.
		scene.setAppOnTop(false);
		poll();
		// one like and one reply on my topic, one follow request
		assertEquals(3, (int) ReflectionHelpers.getField(main.findViewById(R.id.message), "badgeCount"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_rm_message_tip).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_nt_message_tip).getVisibility());
		NotificationManager manager = (NotificationManager) scene.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(R.drawable.icon);
		// tapping it brings the message tab to the front
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		Robolectric.buildActivity(NotificationActivity.class, tapped).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.message, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());

		// Clearing the notifications first means any notification after the second poll could only
		// come from items reported twice.
		manager.cancelAll();
		poll();
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}
}
