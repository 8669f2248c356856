/*
 * Builds and starts image view animations: a diagonal slide with an optional fade, an endless
 * blink, and a fade with an optional spin. Random alpha peaks and blink lengths come from
 * randomInRange, which RepeatAnimationListener also calls to re-time each blink cycle.
 */
package com.zaltatro.community.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.community.R;

import java.util.Random;

public class AnimationHelper {

	/**
	 * 图片滑动
	 * @param widthAndHeight	view 宽度和高度
	 * @param imageView
	 * @param formXDelta	图片起点x值
	 * @param formYDelta	图片起点y值
	 * @param toXDelta	图片滑动终点x值
	 * @param toYDelta	图片滑动终点y值
	 * @param speed	滑动时间 标识
	 * @param isStartImageInBottom	是否为底部视图,是底部视图标识为true，默认值为false
	 * @param isInBottom	是否滑到底部了，是为true 默认为false
	 */
	public static void animateSlide(int[] widthAndHeight,final ImageView imageView,final int formXDelta, 
			int formYDelta, int toXDelta, int toYDelta, final int speed, boolean isStartImageInBottom, boolean isInBottom){
		imageView.bringToFront();
		imageView.setVisibility(View.VISIBLE);
		// A non-bottom image gets a 45-degree path: x ends at -30% of the width, and y moves down
		// by the same distance that x moves left. Width 1000, fromX 200 and fromY 50 give toX -300
		// and toY 550.
		if (!isStartImageInBottom) {
			toXDelta = -(int) (widthAndHeight[0] * 0.3);  
			toYDelta = formXDelta - toXDelta + formYDelta;
		}
		else{
			// A bottom image that is at the bottom slides to -45% instead and loses its flag, so
			// it gets no fade; any other bottom image keeps the caller's end point.
			if (isInBottom) {
				toXDelta = -(int) (widthAndHeight[0] * 0.45);  
				toYDelta = formXDelta - toXDelta + formYDelta;
				isStartImageInBottom = false;
			}
		}
		AnimationSet set = new AnimationSet(false);
		TranslateAnimation translateAnimation = new TranslateAnimation(formXDelta, toXDelta, formYDelta, toYDelta);
		translateAnimation.setDuration(speed);
		if (isStartImageInBottom) {
			// 以50~100之间的数除以100，得到透明度
			float num = randomInRange(50, 100) / 100.0f;
			// Fades from that level to transparent over the slide's duration.
			AlphaAnimation aaLeft = new AlphaAnimation(num, 0);
			aaLeft.setDuration(speed);
			aaLeft.setFillAfter(true);
			set.addAnimation(aaLeft);
		}
		set.addAnimation(translateAnimation);
		set.setFillAfter(true);
		set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		imageView.startAnimation(set);	
	}

	public static AlphaAnimation createBlinkAnimation() {
		// Peak alpha is 0.5–1.0. REVERSE with INFINITE repeats fades the view in and out forever,
		// and the listener picks a new 300–1400 ms length on each repeat.
		float num = randomInRange(50, 100) / 100.0f;
		AlphaAnimation aaLeft = new AlphaAnimation(0, num);
		int speed = randomInRange(300, 1400);
		aaLeft.setRepeatCount(Animation.INFINITE);
		aaLeft.setDuration(speed);
		aaLeft.setRepeatMode(Animation.REVERSE);
		aaLeft.setAnimationListener(new RepeatAnimationListener());
		return aaLeft;
	}

	/**
	 * 播放旋转动画
	 * @param context
	 * @param image
	 * @param leftMargin	左边距
	 * @param topMargin	上边距
	 * @param repeatCount	重复次数 -1为无限次
	 * @param speed	旋转一周的速度
	 * @param isRotate 是否旋转
	 */
	public static void showRotatingImage(Context context, final ImageView image, final int leftMargin,
										   final int topMargin, final int repeatCount, int speed, boolean isRotate) {
		// The cast requires a RelativeLayout parent.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
		layoutParams.leftMargin = leftMargin;
		layoutParams.topMargin = topMargin;
		int alphaAnimationSpeed = speed;
		// When spinning, each alpha half-cycle is speed/2, so a fade in plus a fade out spans
		// speed ms; the spin's timing comes from the autogyration resource.
		if (isRotate) {
			alphaAnimationSpeed = speed/2;
		}
		AnimationSet set = new AnimationSet(false);
		float num = randomInRange(30, 100) / 100.0f;
		AlphaAnimation aaLeft = new AlphaAnimation(0, num);
		aaLeft.setDuration(alphaAnimationSpeed);
		aaLeft.setRepeatCount(repeatCount);
		aaLeft.setFillAfter(true);
		aaLeft.setRepeatMode(Animation.REVERSE);
		if (isRotate) {
			// 做旋转动画
			Animation rotateLeft = AnimationUtils.loadAnimation(context, R.anim.autogyration);
			rotateLeft.setFillAfter(true);
			set.addAnimation(rotateLeft);
		}
		set.addAnimation(aaLeft);
		
		set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		image.startAnimation(set);
	}


	/**
	 * 产生随机数
	 * @param lowerLimit
	 * @param upperLimit
	 * @return
	 */
	public static int randomInRange(int lowerLimit, int upperLimit) {
		Random rand = new Random();
		// Both limits are inclusive: 50 and 100 give scope 51 and results 50–100. An upper limit
		// one below the lower gives scope 0 and returns the upper limit; anything lower returns 0.
		int scope = upperLimit - lowerLimit + 1;
		int result = 0;
		if (scope > 0) {
			result = Math.abs(rand.nextInt()) % scope + lowerLimit;
		}
		else if(scope == 0){
			result = upperLimit;
		}
		return result;
	}
}
