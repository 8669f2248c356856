/*
 * Gives each touch to the fragment's handleMenuTouch, then to the view's own onTouchEvent, and
 * returns that result so the view's normal click handling still works.
 */
package com.zaltatro.community.mycenter;

import android.view.MotionEvent;
import android.view.View;

class ForwardTouchListener implements View.OnTouchListener {
  
  final MyFragment fragment;
  
  ForwardTouchListener(MyFragment fragment){
    this.fragment=fragment;
  }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
    fragment.handleMenuTouch(v, event);
		return v.onTouchEvent(event);
	}

}
