/*
 * Puts a finished avatar into the view under the adapter's headParent that still carries the given
 * tag. A null bitmap restores the default head, and a tag no longer found is ignored.
 */
package com.zaltatro.community.user.fans;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltatro.community.util.ImageLoader;

class ImageLoadCallback implements ImageLoader.ImageLoadCallback{
	final FansAdapter adapter;

	ImageLoadCallback(FansAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onImageLoaded(Bitmap b, String tag) {
		ImageView headView = (ImageView) adapter.headParent.findViewWithTag(tag);
		if(headView != null && b != null){
			headView.setImageBitmap(b);
			adapter.fadeIn(headView);
		}else {
			if(headView != null){
				headView.setImageBitmap(adapter.defaultHead);
			}
		}
	}
}
