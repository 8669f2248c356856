/*
 * Image-load callback that shows a loaded bitmap in OpenTopicActivity's userHead view; the url
 * argument is not used.
 */
package com.zaltatro.community.discover;

import android.graphics.Bitmap;

import com.zaltatro.community.util.ImageLoader;

/**
 * @ClassName: TopicImageLoadListener
 */
class TopicImageLoadListener implements ImageLoader.ImageLoadCallback {
    final OpenTopicActivity outerActivity;

    TopicImageLoadListener(OpenTopicActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        // Nothing happens when the load gave null or userHead is null; requestLayout re-measures
        // for the bitmap's size.
        if (outerActivity.userHead != null && bitmap != null) {
            outerActivity.userHead.setImageBitmap(bitmap);
            outerActivity.userHead.requestLayout();
        }
    }
}
