/*
 * Base activity that ties three helpers to the activity lifecycle. A gesture controller is fed
 * every touch event. A proximity-sensor switcher is registered in onCreate and unregistered in
 * onDestroy. A broadcast receiver closes the screen on session-timeout or force-update broadcasts.
 * On pause the activity restores the audio mode and stops music playback. Both helpers are created
 * in onCreate, so finish, startActivity, touch and sensor callbacks depend on onCreate having run
 * first.
 */
package com.zaltatro.community.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.MotionEvent;

import com.zaltatro.community.input.GestureController;
import com.zaltatro.community.input.ProximitySwitcher;
import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.framework.component.base.BaseFragmentActivity;
import com.zaltatro.framework.player.MusicUtils;

public abstract class ShuoBaBaseFragmentActivity extends BaseFragmentActivity implements SensorEventListener, GestureController.GestureCallback {
	private ShuoBaFragmentReceiver sessionReceiver = null;
	private GestureController activityHelper = null;
	private ProximitySwitcher sensorHelper = null;
	
	public ShuoBaBaseFragmentActivity() {
		super();
	}

	@Override
	public void finish() {
		super.finish();
		// Tells the gesture controller to resume once the activity has finished, the counterpart
		// of the pause sent in startActivity.
		this.activityHelper.onResume();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.activityHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity as the listener, matching registerListener2 in onCreate.
		this.sensorHelper.unregisterListener2(this);
		
		if (sessionReceiver != null) {
			unregisterReceiver(sessionReceiver);
			sessionReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityHelper = new GestureController(this, this);
		this.activityHelper.createDetector();

		this.sensorHelper = new ProximitySwitcher(this);
		this.sensorHelper.registerListener2(this);

		// The field is null on a new instance, so each activity registers exactly one receiver,
		// which onDestroy removes.
		if (sessionReceiver == null) {
			sessionReceiver = new ShuoBaFragmentReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zaltatro.community.session_timeout");
			filter.addAction("com.zaltatro.community.force_update");
			registerReceiver(sessionReceiver, filter);
		}
	}

	
	/**
	 * Both recognised actions close this activity and any other action is ignored. The receiver's
	 * filter delivers only these two actions, so getAction is non-null when it is called from
	 * there.
	 */
	protected void handleSessionIntent(Intent intent) {
		if (intent.getAction().equals("com.zaltatro.community.session_timeout")) {
			this.finish();
		} else if (intent.getAction().equals("com.zaltatro.community.force_update")) {
			this.finish();
		}
	}

	/**
	 * Always true, so every onPause stops playback.
	 */
	private boolean shouldStopPlayer() {
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AudioRouteUtil.restoreAudioMode(this);
		
		if (shouldStopPlayer()) {
			MusicUtils.stop();
		}
	}

	@Override
	public boolean isSpeakerAllowed() {
		return true;
	}

	@Override
	public boolean isEarpieceAllowed() {
		return true;
	}

	@Override
	public boolean onSwipe() {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture controller sees each event first but never consumes it, because the return
		// value comes from normal dispatch.
		this.activityHelper.handleTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		this.sensorHelper.handleSensorEvent(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Inner class so that it calls handleSessionIntent on the enclosing activity, including any
	 * subclass override.
	 */
	private class ShuoBaFragmentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ShuoBaBaseFragmentActivity.this.handleSessionIntent(intent);
		}
	}
}
