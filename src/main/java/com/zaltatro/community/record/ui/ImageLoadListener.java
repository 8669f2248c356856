/*
 * Receives finished thumbnail loads from ImageLoader and sets the bitmap on the ImageView in the
 * list whose tag equals the load key; if no view has that tag any more, or the bitmap is null,
 * nothing changes.
 */
package com.zaltatro.community.record.ui;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.community.util.ImageLoader;

class ImageLoadListener implements ImageLoader.ImageLoadCallback {

    final BackPicAdapter adapter;
    private final ViewGroup group;

    ImageLoadListener(BackPicAdapter adapter, ViewGroup viewgroup) {

        this.adapter = adapter;
        group = viewgroup;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String s) {
        ImageView thumbImage = (ImageView)group.findViewWithTag(s);
        if (thumbImage != null && bitmap != null) {
            thumbImage.setImageBitmap(bitmap);
        }
    }
}
