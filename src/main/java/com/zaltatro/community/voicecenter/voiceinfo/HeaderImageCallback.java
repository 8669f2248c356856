/*
 * Sets a loaded bitmap on the activity's goodIcon and ignores the tag. A null bitmap leaves the
 * icon's current image in place.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.graphics.Bitmap;

import com.zaltatro.community.util.ImageLoader.ImageLoadCallback;

class HeaderImageCallback implements ImageLoadCallback {
    HeaderImageCallback(VoiceInfoFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        if (bitmap != null) {
            activity.goodIcon.setImageBitmap(bitmap);
        }
    }

    final VoiceInfoFragmentActivity activity;
}
