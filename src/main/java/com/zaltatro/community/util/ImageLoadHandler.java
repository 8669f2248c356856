/*
 * Delivers a finished image load on the handler's thread: looks up the callback by the URL in the
 * message's key extra, passes it the bitmap or null, then removes it.
 */
package com.zaltatro.community.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ImageLoadHandler extends Handler {

	final ImageLoader loader;

	ImageLoadHandler(ImageLoader loader) {
		this.loader = loader;
	}

	public void handleMessage(Message msg) {
		Bitmap bmp = msg.obj == null ? null : (Bitmap) msg.obj;
		String url = msg.getData().getString("key");
		ImageLoader.ImageLoadCallback callback = loader.callbacks.get(url);
		if (callback != null) {
			callback.onImageLoaded(bmp, url);
		}
		loader.callbacks.remove(url);
	}
}
