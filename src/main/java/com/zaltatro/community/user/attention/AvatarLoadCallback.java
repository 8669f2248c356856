/*
 * Applies a finished avatar load to the matching row of FocusAdapter's list, and falls back to the
 * default avatar when no bitmap came back.
 */
package com.zaltatro.community.user.attention;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltatro.community.util.ImageLoader;

/** 
 * 用户头像加载 回调结果
 */
class  AvatarLoadCallback implements ImageLoader.ImageLoadCallback {
    final FocusAdapter adapter;

    AvatarLoadCallback(FocusAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        // The view is looked up by the tag set in getView. A row recycled for another item carries
        // a different tag and is not found, so a late bitmap is dropped instead of landing on the
        // wrong row.
        ImageView img = (ImageView) adapter.listParent.findViewWithTag(tag);
        if (img != null && bitmap != null) {
            img.setImageBitmap(bitmap);        
            adapter.fadeIn(img);                
        } else if (img != null) {
            img.setImageBitmap(adapter.defaultAvatar);
            
        }        
    }    
}
