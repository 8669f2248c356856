/*
 * On a layout where statusBarHeight is still 0, takes the top of the visible frame as the status
 * bar height. It then gives the image view a display area as wide as the screen and as tall as the
 * screen minus that height, e.g. 1920 - 75 = 1845 pixels.
 */
package com.zaltatro.community.mycenter;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  
  final BigUserImageActivity activity;
  
  ImageLayoutListener(BigUserImageActivity activity){
    this.activity=activity;
  }

	@Override
	public void onGlobalLayout() {
		if (activity.statusBarHeight == 0) {
			Rect r = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			activity.statusBarHeight = r.top;
			activity.imageView.setDisplayHeight(activity.screenHeight - activity.statusBarHeight);
			activity.imageView.setDisplayWidth(activity.screenWidth);
		}
	}
}
