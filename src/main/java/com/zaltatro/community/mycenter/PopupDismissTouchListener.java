/*
 * Dismisses the fragment's menuPopup on a touch outside it and consumes that event. Any other
 * touch returns false, so the popup's content handles it normally.
 */
package com.zaltatro.community.mycenter;

import android.view.MotionEvent;
import android.view.View;

class PopupDismissTouchListener implements View.OnTouchListener {
  
  final MyFragment fragment;
  
  PopupDismissTouchListener(MyFragment fragment){
    this.fragment=fragment;
  }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			fragment.menuPopup.dismiss();
			consumed = true;
		}
		return consumed;
	}

}
