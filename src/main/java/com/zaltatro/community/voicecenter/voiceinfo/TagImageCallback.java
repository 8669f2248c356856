/*
 * Puts a loaded bitmap on the ImageView under headerRoot whose view tag equals the load tag, so it
 * lands on the view that requested it. Nothing happens if that view is gone or the bitmap is null.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltatro.community.util.ImageLoader.ImageLoadCallback;

class TagImageCallback implements ImageLoadCallback {
    TagImageCallback(VoiceInfoFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        ImageView imageView = (ImageView) activity.headerRoot.findViewWithTag(tag);
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    final VoiceInfoFragmentActivity activity;
}
