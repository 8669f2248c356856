/*
 * Header for XListView whose visible height is set from outside. It inflates a content layout that
 * starts at height 0, and setVisibleHeight changes that height. setState moves between normal,
 * ready and loading: it swaps the arrow and the spinner, flips the arrow with rotate animations
 * and changes the hint text. getVisibleHeight reports the content's laid-out height.
 */
package com.zaltatro.community.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.community.R;

/**
 * XListView 的头部
 */
public class XListViewHeader extends LinearLayout {

	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintText;
	private LinearLayout contentView;
	private Animation rotateUpAnim;
	private Animation rotateDownAnim;
	private final int rotateDuration = 180;

	// 0 = normal, 1 = ready, 2 = loading
	private int state = 0;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The content starts at height 0, so nothing shows until setVisibleHeight grows it.
	 * Gravity.BOTTOM keeps the content at the bottom of the header.
	 */
	private void initView(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);

        contentView = (LinearLayout) LayoutInflater.from(context).inflate(
                								R.layout.xlistview_header, null);
        addView(contentView, lp);
		setGravity(Gravity.BOTTOM);

		arrowImage = (ImageView)findViewById(R.id.xlistview_header_arrow);
		hintText = (TextView)findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);

		// Both animations turn the arrow about its own centre over 180 ms. fillAfter keeps the
		// final angle, so the arrow stays flipped after rotateUpAnim until rotateDownAnim turns it
		// back.
		rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                                            RotateAnimation.RELATIVE_TO_SELF,
                                            0.5f,
                                            RotateAnimation.RELATIVE_TO_SELF,
                                            0.5f);
		rotateUpAnim.setDuration(rotateDuration);
		rotateUpAnim.setFillAfter(true);
		rotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                                            RotateAnimation.RELATIVE_TO_SELF,
                                            0.5f,
                                            RotateAnimation.RELATIVE_TO_SELF,
                                            0.5f);
		rotateDownAnim.setDuration(rotateDuration);
		rotateDownAnim.setFillAfter(true);
	}

	/**
	 * A call with the current state returns at once, so no animation restarts. For example, 0 to 1
	 * flips the arrow up and shows the ready hint, 1 to 0 flips it back, and 2 to 0 clears the
	 * animation so the arrow reappears unrotated.
	 */
	public void setState(int state) {
		if (state == this.state)
            return;
		
		// Loading hides the arrow and shows the spinner, and any other state does the reverse.
		// Clearing the animation first drops the kept rotation.
		if (state == 2) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		switch(state){
		case 0: // normal
			if (this.state == 1) {
				arrowImage.startAnimation(rotateDownAnim);
			}
			if (this.state == 2) {
				arrowImage.clearAnimation();
			}
			hintText.setText(R.string.xlistview_header_hint_normal);
			break;
		case 1: // ready
			if (this.state != 1) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnim);
				hintText.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case 2: // loading
			hintText.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		
		// The state is saved last because the cases above compare the new state with the previous
		// one.
		this.state = state;
	}

	/**
	 * A negative height becomes 0. The value sets the content's layout height, which takes effect
	 * on the next layout pass.
	 */
	public void setVisibleHeight(int height) {
		if (height < 0) height = 0;
		LinearLayout.LayoutParams lp = 
            	(LinearLayout.LayoutParams) contentView.getLayoutParams();
		lp.height = height;
		contentView.setLayoutParams(lp);
	}

	/**
	 * Returns the last laid-out height, which can lag behind a value just passed to
	 * setVisibleHeight until layout runs.
	 */
	public int getVisibleHeight() {
		return contentView.getHeight();
	}

}
