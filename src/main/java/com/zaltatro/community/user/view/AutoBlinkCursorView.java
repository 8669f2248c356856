/*
 * Makes an ImageView blink like a text cursor, using a repeating alpha animation. Blinking starts
 * when the view is attached, given a nonzero width, or made visible. It stops when the view is
 * detached or hidden. The blinking flag keeps a running animation from being restarted.
 */
package com.zaltatro.community.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * 闪烁光标
 *
 */
public class AutoBlinkCursorView extends ImageView {

	private boolean blinking = false;
	private Animation blinkAnimation;

    public AutoBlinkCursorView(Context context, 
    		AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoBlinkCursorView(Context context, 
    		AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	public void startBlink() {
		// Calls made before layout or while hidden do nothing; onSizeChanged and setVisibility try
		// again later.
		if (!blinking && getWidth() > 0 && getVisibility() == VISIBLE) {
			blinking = true;
			if (blinkAnimation == null) {
				// Fades from 0 to 1 over 1000 ms and repeats forever; BlinkInterpolator shapes the
				// timing.
				blinkAnimation = new AlphaAnimation(0, 1);
				blinkAnimation.setDuration(1000);
				blinkAnimation.setInterpolator(new BlinkInterpolator());
				blinkAnimation.setRepeatCount(Animation.INFINITE);
			}
			startAnimation(blinkAnimation);
		}
	}
	
	public void stopBlink() {
		if (blinking) {
			blinking = false;
			// The animation is dropped here and rebuilt on the next startBlink.
			setAnimation(null);
			blinkAnimation = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startBlink();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopBlink();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0) {
			startBlink();
		}
	}
    
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		if (visibility == INVISIBLE || visibility == GONE) {
			stopBlink();
		}
		
		// Right after a hide this call does nothing, because startBlink needs VISIBLE.
		startBlink();
	}

	class BlinkInterpolator implements Interpolator{

        public BlinkInterpolator() {
            super();
        }

		@Override
		public float getInterpolation(float input) {
            // For the first half of each cycle the cursor stays invisible: input 0.3 gives 0.
            // After that it jumps to about half opacity: input 0.6 gives 0.6.
            if(input > 0.5){
                return input;
            }else{
                return 0;
            }
		}
    }
	
}
