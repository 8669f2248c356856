/*
 * Image-load callback that puts a loaded cover bitmap into OpenTopicActivity's backgroundPic view.
 */
package com.zaltatro.community.discover;

import android.graphics.Bitmap;

import com.zaltatro.community.util.ImageLoader;

/**
 * @ClassName: TopicCoverLoadListener
 * @Description: 加载封面监听类
 */
class TopicCoverLoadListener implements ImageLoader.ImageLoadCallback {
    final OpenTopicActivity outerActivity;

    TopicCoverLoadListener(OpenTopicActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        // A null bitmap or a missing view is skipped; requestLayout lets the view re-measure for
        // the new bitmap's size.
        if (outerActivity.backgroundPic != null && bitmap != null) {
            outerActivity.backgroundPic.setImageBitmap(bitmap);
            outerActivity.backgroundPic.requestLayout();
        }
    }
}
