/*
 * Receives avatar loads for NoticeAdapter and draws them into whichever row view carries a tag
 * equal to the reported key.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltatro.community.util.ImageLoader;

class ImageLoadCallback implements ImageLoader.ImageLoadCallback {

	final NoticeAdapter adapter;

	ImageLoadCallback(NoticeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		// If the row was recycled to another key, no view matches and the result is dropped; a
		// null bitmap falls back to the default avatar.
		ImageView imageView = (ImageView) adapter.listView.findViewWithTag(url);
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
			adapter.fadeIn(imageView);
		} else if (imageView != null){
			imageView.setImageBitmap(adapter.defaultAvatar);
		}
	}

}
