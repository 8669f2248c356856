/*
 * Static file helpers that check, create, delete, rename and open files and directories, plus
 * readings of free external storage and available memory. Most helpers catch exceptions and turn
 * them into false, null or no action, so callers learn of failure only through return values. For
 * createFile and createDirectory, showMode 1 recreates an existing path and any other value leaves
 * it as is.
 */
package com.zaltatro.community.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zaltatro.framework.component.log.VoiceLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;

public class FileUtils {
    private static final int hashLength = ("kgmp3hash").length() + 32;

    /**
     * Closes c if there is one; an error on closing is ignored.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
        }
    }
            
    /**
     * Unlike fileExistsQuietly, a null or empty path is logged as an error before returning false,
     * and exceptions from File are not caught.
     */
    public static boolean fileExists(String filePath) {
        boolean ret = false;
        if (filePath == null || filePath.length() < 1) {
            VoiceLog.logError("param invalid, filePath: " + filePath);
        }
        else if (new File(filePath).exists()) {
            ret = true;
        }

        return ret;
    }

    /**
     * Returns null when the file is missing or cannot be opened; otherwise the caller owns the
     * stream and must close it.
     */
    public static FileInputStream openInputStream(String filename) {
        FileInputStream inputStream = null;
        
        try {
            File file = new File(filename);
            if (file.exists()) {
                inputStream = new FileInputStream(file);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        return inputStream;
    }
    
    /**
     * Deletes depth first, because File.delete fails on a non-empty directory; a null listFiles
     * result (an I/O error) skips the children, and delete results are not checked.
     */
    public static void deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        
        try {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i].getAbsolutePath());
                    }
                }
            }
            
            file.delete();
        } catch (Exception e) {
            
        }
    }
    
    /**
     * A true result means only that no exception was raised, since the results of delete, mkdirs
     * and createNewFile are ignored; a bare name such as "a.txt" has no parent, so getParentFile
     * returns null, the call throws and false comes back.
     */
    public static boolean createFile(String path, int showMode) {
        boolean ret = false;
        if (TextUtils.isEmpty(path)) {
            return ret;
        }
        
        try {
            File file = new File(path);
            if (file.exists()) {
                if (showMode == 1) {
                    file.delete();
                    file.createNewFile();
                }
            } else {
                File parentFolder = file.getParentFile();
                if (!parentFolder.exists()) {
                    parentFolder.mkdirs();
                }
                
                file.createNewFile();
            }
            ret = true;
        } catch (Exception e) {
            ret = false;
        }
        
        return ret;
    }

    /**
     * With showMode 1 the existing path is deleted and rebuilt; File.delete fails on a non-empty
     * directory, so mkdirs then finds it still present.
     */
    public static void createDirectory(String filename, int showMode) {
        try {
            File file = new File(filename);
            if (file.exists()) {
                if (showMode == 1) {
                    file.delete();
                    file.mkdirs();
                }
            } else {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static boolean fileExistsQuietly(String path) {
        boolean ret = false;
        if (TextUtils.isEmpty(path)) {
            return ret;
        }
        
        try {
            File file = new File(path);
            ret = file.exists();
        } catch (Exception e) {
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * Returns false for empty arguments or a missing source; otherwise it returns File.renameTo's
     * result.
     */
    public static boolean renameFile(String oldPath, String newPath) {
        boolean ret = false;
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return ret;
        }
        
        try {
            File file = new File(oldPath);
            if (file.exists()) {
                File dstFile = new File(newPath);
                ret = file.renameTo(dstFile);
            }
        } catch (Exception e) {
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * 获取外部存储卡剩余存储空间
     */
    @SuppressWarnings("deprecation")
    public static long getExternalFreeSpaceMb() {
        // The int values from the deprecated getBlockSize and getAvailableBlocks become longs
        // before the multiply, so the product cannot overflow int; 1,000,000 blocks of 4096 bytes
        // give 4,096,000,000 / 1024 / 1024 = 3906 MB, truncated.
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(sdcard);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        long availableSpare = (blocks * blockSize) / 1024 / 1024; // 剩余空间M
        return availableSpare;
    }
        
    public static long getAvailableMemoryKb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        
        // availMem is in bytes, so 2,147,483,648 becomes 2,097,152 KB.
        return memoryInfo.availMem / 1024;
    }
}
