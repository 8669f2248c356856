/*
 * Creates the app's storage directories named in StoragePaths, but only when external storage
 * reports MEDIA_MOUNTED; otherwise it does nothing. Each path goes through createDirIfMissing,
 * which leaves existing paths alone, so repeated calls are harmless.
 */
package com.zaltatro.community.util;

import android.os.Environment;

public class StorageDirs {
    
    public static void createStorageDirs() {
        boolean sdcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            createDirIfMissing(StoragePaths.appDir);
            createDirIfMissing(StoragePaths.audioRecordDir);
            createDirIfMissing(StoragePaths.cacheDir);
            createDirIfMissing(StoragePaths.mediaCacheDir);
            createDirIfMissing(StoragePaths.imageCacheDir);
            createDirIfMissing(StoragePaths.trendDir);
            createDirIfMissing(StoragePaths.thumbDir);
            createDirIfMissing(StoragePaths.downloadDir);
            createDirIfMissing(StoragePaths.downloadMediaDir);
            createDirIfMissing(StoragePaths.apkDir);
            createDirIfMissing(StoragePaths.userDir);
            createDirIfMissing(StoragePaths.downloadFacialDir);
            createDirIfMissing(StoragePaths.logDir);
            createDirIfMissing(StoragePaths.waterSourceDir);
            createDirIfMissing(StoragePaths.typeDir);
            createDirIfMissing(StoragePaths.facialDir);
        }
    }
    
    /**
     * Mode 0 means an existing path is never deleted; mkdirs inside createDirectory also builds
     * missing parents.
     */
    private static void createDirIfMissing(String path) {
        if (!FileUtils.fileExistsQuietly(path)) {
            FileUtils.createDirectory(path, 0);
        }
    }
}
