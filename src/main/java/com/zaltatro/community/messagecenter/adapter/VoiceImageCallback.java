/*
 * Receives finished source-image loads and places each bitmap, faded in, into whichever list view
 * still carries the load key as its tag; unlike the avatar callback, it leaves the view untouched
 * when the load fails.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltatro.community.util.ImageLoader.ImageLoadCallback;

class VoiceImageCallback implements ImageLoadCallback {

    final MessageAdapter adapter;
    
    VoiceImageCallback(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String uri) {
        ImageView imagev = (ImageView) adapter.listParent.findViewWithTag(uri);
        if (imagev != null && bitmap != null) {
            imagev.setImageBitmap(bitmap);
            adapter.fadeIn(imagev);
        }
    }
}
