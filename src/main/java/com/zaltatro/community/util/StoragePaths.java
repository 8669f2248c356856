/*
 * Builds fixed paths for the app's folders under the external storage root, and reports whether
 * that storage is mounted and how much space it has free. Every directory constant is composed at
 * class load from externalDir, and each one from appDir onward ends with a slash, with later
 * constants extending earlier ones. The path getters ignore their Context argument and only join
 * constants with file names.
 */
package com.zaltatro.community.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StoragePaths {

    /**
     * Read once when the class loads; it has no trailing slash, so appDir adds one.
     */
    public static final String externalDir = Environment.getExternalStorageDirectory().toString();

    public static final String appDir = externalDir + "/shuoba/";

    public static final String audioRecordDir = appDir + "record/.audio/";

    public static final String cacheDir = appDir + "cache/";

    public static final String mediaCacheDir = cacheDir
            + "media/";

    public static final String imageCacheDir = cacheDir
            + ".image/";

    public static final String trendDir = imageCacheDir + "trend/";

    public static final String thumbDir = imageCacheDir + "thumb/";

    public static final String backPicDir = imageCacheDir + "backPic/";

    public static final String userDir = imageCacheDir + "user/";

    public static final String downloadDir = appDir + "download/";

    public static final String downloadMediaDir = downloadDir
            + "media/";

    public static final String apkDir = downloadDir + "apk/";

    public static final String waterSourceDir = downloadDir + "waterSource/";

    public static final String typeDir = appDir + ".type/";
    
    public static final String facialDir =  appDir + ".facial/";

    public static final String logDir = appDir + "log/";
    
	public static final String downloadFacialDir = downloadDir + "facial/";

	
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static long getAvailableStorageSize() {
		long availableSize = 0;
		// Returns 0 when storage is not mounted or StatFs throws, so callers see no space rather
		// than an error.
		if(isExternalStorageMounted()) {
			try {
				File stat = Environment.getExternalStorageDirectory();
				StatFs fs = new StatFs(stat.getPath());
				long blockSize = fs.getBlockSize();
				availableSize =fs.getAvailableBlocks()*blockSize;
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return availableSize;
	}
	
	public static boolean isStorageLow() {
		// The threshold is 5 * 1024 * 1024 = 5,242,880 bytes; unmounted storage counts as low
		// because its size reads as 0.
		return getAvailableStorageSize() < 5 * 1024 * 1024; 
	}
	
	public static String getWaterSourceZipPath(Context pContext){
		return waterSourceDir + "/"  + "waterSource.zip";
	}
	
	public static String getFacialZipPath(Context pContext) {
		return downloadFacialDir +  "facial.zip";
	}
	
	public static String getFacialDir(Context pContext) {
		return facialDir;
	}
	
   public static String getLikeInfoPath(Context pContext) {
        return facialDir +  "like_info.txt";
    }
}
