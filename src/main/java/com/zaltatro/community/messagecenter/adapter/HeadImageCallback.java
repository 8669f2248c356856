/*
 * Receives finished avatar loads and puts each bitmap, faded in, into whichever list view still
 * carries the load key as its tag; a failed load shows the adapter's default avatar instead.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltatro.community.util.ImageLoader.ImageLoadCallback;

class HeadImageCallback implements ImageLoadCallback {

    final MessageAdapter adapter;
    
    HeadImageCallback(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String uri) {
        ImageView imagev = (ImageView) adapter.listParent.findViewWithTag(uri);
        if (imagev != null && bitmap != null) {
            imagev.setImageBitmap(bitmap);
            adapter.fadeIn(imagev);
        } else if (imagev != null) {
            imagev.setImageBitmap(adapter.defaultAvatar);
        }
    }
}
