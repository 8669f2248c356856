/*
 * Switches the audio route from proximity-sensor readings. Callers register their own
 * SensorEventListener through registerListener2 and pass its events to handleSensorEvent, which
 * compares each reading with the sensor's range and sets speaker mode on or off, showing a reused
 * toast while music plays.
 */
package com.zaltatro.community.input;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.widget.Toast;

import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.framework.player.MusicUtils;

public class ProximitySwitcher {

	private Activity context = null;
	private SensorManager sensorManager = null;
	private Sensor proximitySensor = null;
	
	private Toast toast = null;
	
	private float lastDistance;
	
	public ProximitySwitcher(Activity context){
		this.context = context;
		toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
	}
	
	public void registerListener2(SensorEventListener listener){
		// getSensorManager runs before the arguments are evaluated, so proximitySensor is already
		// looked up here.
		this.getSensorManager().registerListener(listener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public void unregisterListener2(SensorEventListener listener){
		this.getSensorManager().unregisterListener(listener);
	}
	
	public void handleSensorEvent(SensorEvent event){
		try {
			// No switching while the app is in the background or a wired headset is plugged in.
			if (AppUtils.isAppInBackground(context) || AudioRouteUtil.isWiredHeadsetOn2())
			{
				return;
			}
			
			lastDistance = event.values[0];
			// Near means at most 15% of the maximum range, e.g. 0.75 for a 5.0 range; near turns
			// speaker mode off unless the mode is already MODE_IN_CALL, far turns it on unless the
			// mode is already MODE_NORMAL.
			if (lastDistance <= proximitySensor.getMaximumRange() * 0.15)
			{
				if ( AudioRouteUtil.getAudioMode() != AudioManager.MODE_IN_CALL )
				{
					AudioRouteUtil.setSpeakerMode(context, false);
					
					if ( MusicUtils.isPlaying() )
					{
						toast.setText("切换到听筒模式");
						toast.show();
					}
				}
			} else {
				if ( AudioRouteUtil.getAudioMode() != AudioManager.MODE_NORMAL )
				{
					AudioRouteUtil.setSpeakerMode(context, true);
					
					if ( MusicUtils.isPlaying() )
					{
						toast.setText("切换到扬声器模式");
						toast.show();
					}
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Lazily fetches the manager and the default proximity sensor together, so the sensor is set
	 * whenever the manager is.
	 */
	public SensorManager getSensorManager(){
		if (sensorManager == null){
			sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
		return sensorManager;
	}
	
}
