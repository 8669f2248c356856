/*
 * Gives a repeating animation a new random duration of 300–1400 ms at each repeat, so blink cycles
 * vary in length; start and end do nothing.
 */
package com.zaltatro.community.util;

import android.view.animation.Animation;

class RepeatAnimationListener implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {}
	@Override
	public void onAnimationRepeat(Animation animation) {
		int speed = AnimationHelper.randomInRange(300, 1400);
		animation.setDuration(speed);
	}
	@Override
	public void onAnimationEnd(Animation animation) {}
}
