/*
 * Checks the discover page's shake feature against StandInServer. setUp seeds two users with one
 * topic each, logs in as the first user, adds a shadow accelerometer and opens the home tab of
 * MainActivity. Each test pushes an accelerometer reading to the registered listeners and then
 * advances the main looper. It then checks the server's pickup record, the next started activity,
 * or the limit text. Choreographer frames are paused, so the page only moves when the clock is
 * advanced.
 */
package com.zaltatro.community.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.voicecenter.TrendFragmentTest.await;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.user.UserHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import standin.StandInServer;
import standin.Store;

/** Shaking the phone on the discover page picks up a topic and opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShakeStarFragmentTest {

	private StandInServer server;
	private Store.User me;
	/**
	 * This is the second user's topic; its key is what the opened page must carry.
	 */
	private Store.Topic hers;
	private SensorManager sensors;
	private Sensor accelerometer;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		me = server.store.addUser("13800000001", "");
		Store.User her = server.store.addUser("13800000002", "");
		her.nickname = "小红";
		her.sex = "f";
		server.store.addTopic(me.key, "voice1", 8, "", 1);
		hers = server.store.addTopic(her.key, "voice2", 12, "", 1);
		User user = UserHolder.getCurrentUser();
		user.setUserId(me.key);
		user.setEmail(server.store.newSession(me));
		// the host's accelerometer
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// frames come as the clock is moved, so the page's endless star animations can't keep it running
		ShadowChoreographer.setPaused(true);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home).performClick();
		// Lets the home tab run for 100 ms of clock before any shaking.
		idle(100);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	/**
	 * Delivers one accelerometer reading with the given x, y and z to every listener on the shadow
	 * sensor manager.
	 */
	private void shake(float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {x, y, z}).build());
	}

	/**
	 * The short real sleep gives background threads time to post their results before the main
	 * looper is advanced by millis of clock time.
	 */
	private static void idle(long millis) throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void shakeOpensAnotherUsersTopicAndAWeakMovementDoesNot() throws Exception {
		// a phone held still or moved gently stays below the threshold on every axis
		shake(3f, 9.8f, 2f);
		// Thirty steps of 100 ms, three seconds of clock, give a delayed pickup time to happen
		// before the test concludes that none did.
		for (int i = 0; i < 30; i++) {
			idle(100);
		}
		assertTrue(server.store.pickups.isEmpty());
		assertNull(shadowOf(main).getNextStartedActivity());

		// A reading of 16 on the z axis is strong enough to count as a shake.
		shake(2f, 9.8f, 16f);
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(OpenTopicActivity.class.getName(), open.getComponent().getClassName());
		// The topic travels as a parcelable inside a bundle extra, and both are keyed topic.
		Topic topic = open.getBundleExtra("topic").getParcelable("topic");
		assertEquals(hers.key, topic.getGlobalId());
		// The page is built from the very intent that was started, so it shows the author's
		// nickname.
		OpenTopicActivity page = Robolectric.buildActivity(OpenTopicActivity.class, open).setup().get();
		assertEquals("小红", ((TextView) page.findViewById(R.id.text_username)).getText().toString());
		// The server records exactly one pickup for this user.
		assertEquals(1, server.store.pickups.get(me.key).size());
	}

	@Test
	public void shakeOverTheDailyLimitShowsTheServersLimit() throws Exception {
		// A limit of 1, with one pickup already stamped at the current time, means the daily quota
		// is used up.
		server.store.pickupMax = 1;
		server.store.pickups.put(me.key, new ArrayList<Long>(Collections.singletonList(System.currentTimeMillis())));
		shake(16f, 9.8f, 0f);
		final TextView limit = (TextView) main.findViewById(R.id.text_pickup);
		// The limit text carries the server's number, 1, and no topic page opens.
		await(() -> limit.getText().toString().equals("一天只能摘取1颗星星噢"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
