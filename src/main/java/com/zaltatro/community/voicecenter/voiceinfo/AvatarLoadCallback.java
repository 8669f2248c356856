/*
 * Receives avatar bitmaps from ImageLoader and sets each one on the view inside the list's parent
 * that still carries the matching path tag. If no such view exists or the bitmap is null, the
 * result is dropped.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.community.util.ImageLoader;

class AvatarLoadCallback implements ImageLoader.ImageLoadCallback
{
	final CommentListAdapter adapter;
	private final ViewGroup parent;

	AvatarLoadCallback(CommentListAdapter adapter, ViewGroup parent) {
		this.adapter = adapter;
		this.parent = parent;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String path) {
		ImageView avatarImg = (ImageView) parent.findViewWithTag(path);
		if (avatarImg!=null&&bitmap!=null) {
			avatarImg.setImageBitmap(bitmap);
		}
	}

}
