/*
 * Copies a SQLite database file between the app's database directory and its files directory, and
 * upgrades a database in the files directory by adding the columns a target version needs.
 * copyDbToFiles and restoreDbFromFiles stream bytes in opposite directions and report no failure
 * to the caller. openAndMigrate works on a files-directory path, the same place copyDbToFiles
 * writes to and restoreDbFromFiles reads from. It compares the stored version with the wanted one
 * and calls addMissingColumns, which uses hasColumn to decide each ALTER TABLE.
 */
package com.zaltatro.community.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.component.log.VoiceLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 数据库文件辅助类。
 */
public class DbFileHelper {
    /**
     * 备份数据库文件。
     * 
     * @param sourceDbName 数据库名
     * @param backupDbName 备份数据库名
     */
    public static void copyDbToFiles(Context context, String sourceDbName,
                                     String backupDbName) {
        // The source comes from Context.getDatabasePath and the target sits directly under
        // getFilesDir, joined with a plain "/".
        String backupFrom = context.getDatabasePath(sourceDbName)
                .getAbsolutePath();
        String backupTo = context.getFilesDir().getAbsolutePath() + "/"
                + backupDbName;
        // Mode 0 leaves an existing backup untouched here; the FileOutputStream below opens with
        // append false, so old contents are truncated anyway.
        if (!FileUtils.fileExistsQuietly(backupTo)) {
            FileUtils.createFile(backupTo, 0);
        }

        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        int byte_count;
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1, writing only byte_count bytes each time so
        // the last partial chunk adds no stale buffer bytes; a 20000-byte file goes as 8192, 8192
        // and 3616.
        try {
            bis = new BufferedInputStream(new FileInputStream(backupFrom));
            fos = new FileOutputStream(backupTo, false);
            while ((byte_count = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, byte_count);
            }
            // Both streams are closed here and again in finally; the finally calls cover exits
            // through the catch, and closeQuietly ignores any error from a second close.
            fos.flush();
            fos.close();
            bis.close();
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(fos);
            FileUtils.closeQuietly(bis);
        }
    }

    /**
     * 判断file目录下是否已存在了备份数据库文件。
     */
    public static boolean hasFileInFilesDir(Context context, String fileName) {
        String path = context.getFilesDir().getAbsolutePath() + "/"
                + fileName;
        return FileUtils.fileExistsQuietly(path);
    }

    /**
     * 恢复数据库文件。
     * 
     * @param restoreDbName 恢复数据库文件名
     * @param restoreTo 恢复到的数据库名
     */
    public static void restoreDbFromFiles(Context context, String restoreDbName,
                                          String restoreTo) {
        // Reverse of the backup: reads from the files directory and overwrites the database path;
        // the target is not pre-created, so FileOutputStream creates it and throws only if its
        // directory is missing.
        String backupTo = context.getDatabasePath(restoreTo)
                .getAbsolutePath();
        String backupFrom = context.getFilesDir().getAbsolutePath() + "/"
                + restoreDbName;

        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        int byte_count;
        byte[] buffer = new byte[8192];
        try {
            bis = new BufferedInputStream(new FileInputStream(backupFrom));
            fos = new FileOutputStream(backupTo, false);
            while ((byte_count = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, byte_count);
            }
            fos.flush();
            fos.close();
            bis.close();
            // Logged only after the whole copy finished; any exception skips this line and returns
            // silently.
            VoiceLog.logDebugWithTag("111", "backup db 111...restoreDbName="
                    + restoreDbName);
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(fos);
            FileUtils.closeQuietly(bis);
        }
    }

    /**
     * openOrCreateDatabase creates an empty file if none exists; the version is written only after
     * addMissingColumns returns, so if an ALTER throws, the stored version stays old and the next
     * call tries again, while finally always closes the handle.
     */
    public static void openAndMigrate(Context context, String dbFileName,
                                      int currentVersion) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir()
                .getAbsolutePath() + "/" + dbFileName, null);
        try {
            // getVersion reads SQLite's user_version, which is 0 for a newly created file.
            int oldVersion = db.getVersion();
            // Any mismatch triggers the upgrade, including a stored version higher than
            // currentVersion, because addMissingColumns looks only at the target.
            if (oldVersion != currentVersion) {
                addMissingColumns(db, oldVersion, currentVersion);
                db.setVersion(currentVersion);
            }
        } finally {
            db.close();
        }
    }

    /**
     * 通过添加缺失的列来升级数据库。
     * 
     * @param db 待更新的数据库。
     * @param oldVersion 升级前版本
     * @param newVersion 升级后版本
     */
    public static void addMissingColumns(SQLiteDatabase db,
                                         int oldVersion, int newVersion) {
        // The blocks are cumulative thresholds on newVersion alone; oldVersion is not read. For
        // newVersion 3 the >=2 and >=3 blocks run and >=4 is skipped, and each ALTER is guarded by
        // hasColumn, so a rerun on an upgraded table adds nothing.
        if (newVersion >= 2) {
            if (!hasColumn(db, "Message", "sourceTopicType")) {
                db.execSQL("ALTER TABLE Message ADD COLUMN sourceTopicType INTEGER");
            }
            if (!hasColumn(db, "Message", "commentKey")) {
                db.execSQL("ALTER TABLE Message ADD COLUMN commentKey INTEGER");
            }
        }

        // Version 3 adds read state, quick-message key, like data and an image hash to Message,
        // plus like fields to Topic.
        if (newVersion >= 3) {
            if (!hasColumn(db, "Message", "isRead")) {
                db.execSQL("ALTER TABLE Message ADD COLUMN isRead INTEGER");
            }
            if (!hasColumn(db, "Message", "fastMessageKey")) {
                db.execSQL("ALTER TABLE Message ADD COLUMN fastMessageKey INTEGER");
            }
            if (!hasColumn(db, "Message", "likeType")) {
                db.execSQL("ALTER TABLE Message ADD COLUMN likeType TEXT");
            }
            if (!hasColumn(db, "Message", "messageImageHash")) {
                db.execSQL("ALTER TABLE Message ADD COLUMN messageImageHash TEXT");
            }
            if (!hasColumn(db, "Topic", "likeType")) {
                db.execSQL("ALTER TABLE Topic ADD COLUMN likeType TEXT");
            }
            if (!hasColumn(db, "Topic", "likeImageUrl")) {
                db.execSQL("ALTER TABLE Topic ADD COLUMN likeImageUrl TEXT");
            }
        }

        // Version 4 adds location fields and gender to Topic only; an ALTER on a table that does
        // not exist throws out to openAndMigrate.
        if (newVersion >= 4) {
            if (!hasColumn(db, "Topic", "country")) {
                db.execSQL("ALTER TABLE Topic ADD COLUMN country TEXT");
            }
            if (!hasColumn(db, "Topic", "province")) {
                db.execSQL("ALTER TABLE Topic ADD COLUMN province TEXT");
            }
            if (!hasColumn(db, "Topic", "city")) {
                db.execSQL("ALTER TABLE Topic ADD COLUMN city TEXT");
            }
            if (!hasColumn(db, "Topic", "road")) {
                db.execSQL("ALTER TABLE Topic ADD COLUMN road TEXT");
            }
            if (!hasColumn(db, "Topic", "longitude")) {
                db.execSQL("ALTER TABLE Topic ADD COLUMN longitude DOUBLE");
            }
            if (!hasColumn(db, "Topic", "latitude")) {
                db.execSQL("ALTER TABLE Topic ADD COLUMN latitude DOUBLE");
            }
            if (!hasColumn(db, "Topic", "gender")) {
                db.execSQL("ALTER TABLE Topic ADD COLUMN gender TEXT");
            }
        }
    }

    /**
     * 判断表里是否已经存在相同名字的列。
     * 
     * @param table 表名
     * @param column 列名
     */
    public static boolean hasColumn(SQLiteDatabase db, String table,
                                    String column) {
        boolean retval = false;
        Cursor c = null;
        try {
            // Finds the sqlite_master row named after the table whose CREATE text contains the
            // column name anywhere, using LIKE with % on both sides, so this is a text match over
            // the whole statement rather than a lookup of column definitions.
            c = db.rawQuery("select * from sqlite_master where name = ? and sql like ?",
                    new String[] {
                            table,
                            "%" + column + "%"
                    });
            if (c != null && c.moveToFirst()) {
                retval = true;
            }
        } catch (Exception e) {
            // A failed query counts as "no column", which leads addMissingColumns to attempt the
            // ALTER.
            return false;
        } finally {
            // The cursor is closed on every path, including the early return from the catch.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return retval;
    }
}
