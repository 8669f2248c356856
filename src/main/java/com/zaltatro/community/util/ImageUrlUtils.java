/*
 * Builds image location strings: a resolved source with a size suffix picked from the first
 * element of the screen size array, a temp-path form of a raw image, and key-based paths under
 * StoragePaths directories. Empty input to the resolving methods returns null.
 */
package com.zaltatro.community.util;

import android.text.TextUtils;

import com.zaltatro.community.app.CommunityApplication;

public class ImageUrlUtils {
    
    public static String getLargeImageUrl(String sourceUrl) {
        String ret = null;
        if (TextUtils.isEmpty(sourceUrl)) {
            return ret;
        }
        
        ret = CommonUtils.resolveCachePath(sourceUrl);
        int[] screenSize = AppUtils.getScreenSize(CommunityApplication.getInstance());
        // Thresholds are checked in rising order, so 400 gets "/320x213"; above 800 no suffix is
        // added and the resolved path comes back unchanged.
        if (screenSize[0] <= 240) {
            ret += "/180x120";
        }
        else if (screenSize[0] <= 480) {
            ret += "/320x213";
        }
        else if (screenSize[0] <= 800) {
            ret += "/480x320";
        }
        
        return ret;
    }
    
    public static String getSmallImageUrl(String sourceUrl) {
        String ret = null;
        if (TextUtils.isEmpty(sourceUrl)) {
            return ret;
        }
        
        ret = CommonUtils.resolveCachePath(sourceUrl);
        int[] screenSize = AppUtils.getScreenSize(CommunityApplication.getInstance());
        // A value of 600 falls in the <=720 band and gets "/250x250"; above 1024 no suffix is
        // added.
        if (screenSize[0] <= 320) {
            ret += "/48x48";
        }
        else if (screenSize[0] <= 480) {
            ret += "/144x144";
        }
        else if (screenSize[0] <= 720) {
            ret += "/250x250";
        }
        else if (screenSize[0] <= 1024) {
            ret += "/400x400";
        }
        
        return ret;
    }
    
    public static String getRawImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        
        return CommonUtils.resolveTempPath(url);
    }
    
    
    /**
     * The key is appended directly to the directory string, with no separator added and no check
     * for empty input.
     */
    public static String getGroupImageUrl(String key) {
        return StoragePaths.trendDir + key;
    }
    
    public static String getUserImageUrl(String key) {
        return StoragePaths.thumbDir + key;
    }
    
    public static String getTopicImageUrl(String key) {
        return StoragePaths.userDir + key;
    }
    
    public static String getPhotoUrl(String key) {
        // Like the other key helpers but with ".png" appended.
        return StoragePaths.facialDir + key + ".png";
    }
}
