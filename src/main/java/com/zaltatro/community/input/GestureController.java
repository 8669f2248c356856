/*
 * Wraps a GestureDetector for an activity: a fling covering more than 200 pixels on either axis
 * calls the callback's onSwipe, and the callback's two flags decide whether a transition runs on
 * resume and on pause. createDetector must run before handleTouch, which otherwise returns false.
 */
package com.zaltatro.community.input;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zaltatro.community.util.AppUtils;

public class GestureController {
	
	public interface GestureCallback {
		boolean onSwipe();
		boolean isSpeakerAllowed();
		boolean isEarpieceAllowed();
	}
	
	private Activity activity = null;
	private GestureCallback callback = null;
	
	private int flingThresholdX = 200;
	private int flingThresholdY = 200;
	
	private GestureDetector detector;
	
	public GestureController (Activity activity, GestureCallback callback){
		this.activity = activity;
		this.callback = callback;
	}
	
	public void createDetector(){
		if (hasContext())
			detector = new GestureDetector (activity, new FlingListener());
	}
	
	public void onResume(){
		if (hasContext() && callback.isEarpieceAllowed())
			AppUtils.applyPopTransition(activity);
	}
	
	public void onPause(){
		if (hasContext() && callback.isSpeakerAllowed())
			AppUtils.applyPushTransitionDefault(activity);
	}
	
	public boolean handleTouch(MotionEvent evt){
		return detector == null ? false : detector.onTouchEvent(evt);
	}
	
	/**
	 * createDetector, onResume, onPause and onFling check this first, turning into no-ops when the
	 * activity or callback is null.
	 */
	private boolean hasContext() {
		return activity != null && callback != null;
	}
	
	class FlingListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			if (!hasContext())
				return false;
			// Measured by distance between the two events, not velocity; e.g. x from 100 to 350 is
			// 250, above 200. The method returns false either way, so the event is not consumed.
			if (event1 != null && event2 != null
					&& (Math.abs(event2.getX() - event1.getX()) > flingThresholdX
					|| Math.abs(event2.getY() - event1.getY()) > flingThresholdY)) {
				callback.onSwipe();
			}
			return false;
		}
	}
	
}
