/*
 * Takes the downloaded avatar for BigUserImageActivity, scales it to screen width, shows it and
 * hides the progress bar. A null bitmap leaves the current picture in place.
 */
package com.zaltatro.community.mycenter;

import android.graphics.Bitmap;
import android.view.View;

import com.zaltatro.community.util.ImageLoader;

class ImageLoadResultListener implements ImageLoader.ImageLoadCallback {

	final BigUserImageActivity activity;

	ImageLoadResultListener(BigUserImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String imageUrl) {
		if (bitmap != null) {
			activity.originalBitmap = bitmap;
			activity.scaledBitmap = BigUserImageActivity.scaleBitmap(activity.originalBitmap,
					activity.screenWidth, activity.screenHeight);
			activity.setupImageView();
			// The source is recycled only when scaling produced a distinct copy; when scaling
			// returns the source itself, that bitmap is the one on screen.
			if (activity.originalBitmap != activity.scaledBitmap) {
				activity.originalBitmap.recycle();
			}
			activity.progressBar.setVisibility(View.GONE);
		}
	}
}
