/*
 * Checks that ProximitySwitcher routes audio from proximity readings. The setup adds a shadow
 * proximity sensor with a 5 cm maximum range and makes the test activity the top task. A listener
 * passes each event to handleSensorEvent. A reading below the range switches to in-communication
 * mode with the speaker off, and a reading at the range goes back to normal mode with the speaker
 * on. A wired headset stops the switching, and AudioRouteUtil.restoreAudioMode brings back the
 * mode and speaker state from before the first switch.
 */
package com.zaltatro.community.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.zaltatro.community.util.AudioRouteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Collections;

/**
 * The proximity sensor moves a voice between earpiece and speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class ProximitySwitcherTest {

	@Test
	@SuppressWarnings("deprecation")
	public void nearEarUsesTheEarpieceAndAwayTheSpeaker() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the device: a proximity sensor (range 5 cm), and this app in front
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensor).setMaximumRange(5f);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(sensor);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

		// as the app's activities do: the sensor's events go to handleSensorEvent
		final ProximitySwitcher switcher = new ProximitySwitcher(activity);
		switcher.registerListener2(new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				switcher.handleSensorEvent(event);
			}

			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		});

		// 0.5 cm, well below the 5 cm maximum range, counts as near the ear.
		shadowOf(sensors).sendSensorEventToListeners(distance(sensor, 0.5f));
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());

		// A reading equal to the maximum range counts as away.
		shadowOf(sensors).sendSensorEventToListeners(distance(sensor, 5f));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertTrue(audio.isSpeakerphoneOn());

		// with a headset in, nothing switches
		audio.setWiredHeadsetOn(true);
		// The mode stays normal despite the near reading.
		shadowOf(sensors).sendSensorEventToListeners(distance(sensor, 0.5f));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

		// back to the state before the first switch
		AudioRouteUtil.restoreAudioMode(activity);
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		// The speaker was off before the first switch, so restoring turns it off even though the
		// away reading had turned it on.
		assertFalse(audio.isSpeakerphoneOn());
	}

	/**
	 * Builds a proximity event whose single value is the distance in centimetres.
	 */
	private static SensorEvent distance(Sensor sensor, float cm) {
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { cm }).build();
	}
}
