/*
 * Reads and writes download records at DownloadUri.contentUri through the ContentResolver. Inserts
 * and updates turn a DownloadItem into ContentValues under the same column names that
 * cursorToTasks reads back, so a column must be renamed in all three places together. The query
 * methods turn cursors into lists of DownloadItem, and any row limit is applied in memory after
 * the full result has been read. A single instance is created lazily from the application object
 * and shared by all callers.
 */
package com.zaltatro.framework.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.community.db.uri.DownloadUri;
import com.zaltatro.download.DownloadItem;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.db.BaseDbAccessor;

import java.util.ArrayList;
import java.util.List;

public class DownloadDbHelper extends BaseDbAccessor {

    private static DownloadDbHelper instance;

    /**
     * Synchronized so concurrent first calls create only one instance; if the application object
     * is not yet available it throws and leaves instance null, so a later call tries again.
     */
    public static synchronized DownloadDbHelper getInstance() {
        if (instance == null) {
            BaseApplication base = BaseApplication.getInstance();
            if (base == null) {
                throw new IllegalArgumentException("context is null!");
            }
            instance = new DownloadDbHelper(base);
        }
        return instance;
    }

    private DownloadDbHelper(Context context) {
        super(context);
    }

    /**
     * _id is not written; the provider assigns it. The result is the id parsed from the returned
     * URI (a URI ending in /7 gives 7), or -1 when the insert returns null.
     */
    public long insertTask(DownloadItem task) {
        ContentValues values = new ContentValues();

        values.put("filePath", task.getFilePath());
        values.put("fileName", task.getFileName());
        values.put("fileSize", task.getFileSize());
        values.put("mimeType", task.getMimeType());
        values.put("haveRead", task.getHaveRead());
        values.put("state", task.getState());
        // The key is written only here; updateTask matches on it and leaves it unchanged.
        values.put("key", task.getKey());
        values.put("classid", task.getClassId());
        values.put("ext1", task.getExt1());
        values.put("ext2", task.getExt2());
        values.put("ext3", task.getExt3());
        values.put("ext4", task.getExt4());
        values.put("ext5", task.getExt5());

        Uri uri = context.getContentResolver().insert(DownloadUri.contentUri,
                values);

        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    /**
     * Returns the number of rows the provider reports as changed.
     */
    public long updateRows(ContentValues values, String whereClause,
            String[] whereArgs) {
        return context.getContentResolver().update(DownloadUri.contentUri,
                values, whereClause, whereArgs);
    }

    public long deleteRows(String whereClause, String[] whereArgs) {
        return context.getContentResolver().delete(DownloadUri.contentUri,
                whereClause, whereArgs);
    }

    /**
     * A limit of 0 means no limit.
     */
    public List queryTasks(String selectStr, String[] selectArgs, String order) {
        return queryTasksWithLimit(selectStr, selectArgs, order, 0);
    }

    /**
     * The whole result is fetched before trimming: for 10 rows with limit 3, the first 3 are kept,
     * while a limit of 0 or below, or one no smaller than the row count, keeps the list as it is.
     */
    public List queryTasksWithLimit(String selectStr, String[] selectArgs,
            String order, int limit) {
        Uri uri = DownloadUri.contentUri;

        Cursor cursor = context.getContentResolver().query(uri, null, selectStr,
                selectArgs, order);

        List tasks = cursorToTasks(cursor);
        if (tasks != null && limit > 0 && tasks.size() > limit) {
            // subList is a view over the full list, so copying it gives an independent list
            // holding only the kept rows.
            tasks = new ArrayList(tasks.subList(0, limit));
        }
        return tasks;

    }

    /**
     * Returns the first row, or null when nothing matches or no cursor is returned; with no sort
     * order, which matching row comes first is up to the provider.
     */
    public DownloadItem querySingleTask(String selectStr, String[] selectArgs) {
        List tasks = queryTasks(selectStr, selectArgs, null);
        return tasks != null && tasks.size() > 0 ? (DownloadItem)tasks.get(0)
                : null;
    }

    /**
     * A null cursor gives null, but an empty cursor gives an empty list; the cursor is closed once
     * every row has been read.
     */
    public static List cursorToTasks(Cursor cursor) {
        List<DownloadItem> objectList = null;

        if (cursor != null) {
            objectList = new ArrayList<DownloadItem>(cursor.getCount());

            // On an empty cursor isAfterLast is already true, so the loop body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                DownloadItem item = new DownloadItem();

                item.setId(cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id")));
                item.setFilePath(cursor.getString(cursor
                        .getColumnIndexOrThrow("filePath")));
                item.setFileName(cursor.getString(cursor
                        .getColumnIndexOrThrow("fileName")));
                item.setFileSize(cursor.getLong(cursor
                        .getColumnIndexOrThrow("fileSize")));
                item.setHaveRead(cursor.getLong(cursor
                        .getColumnIndexOrThrow("haveRead")));
                item.setMimeType(cursor.getString(cursor
                        .getColumnIndexOrThrow("mimeType")));
                item.setState(cursor.getInt(cursor
                        .getColumnIndexOrThrow("state")));
                item.setKey(cursor.getString(cursor
                        .getColumnIndexOrThrow("key")));
                item.setClassId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("classid")));
                item.setExt1(cursor.getString(cursor
                        .getColumnIndexOrThrow("ext1")));
                item.setExt2(cursor.getString(cursor
                        .getColumnIndexOrThrow("ext2")));
                item.setExt3(cursor.getString(cursor
                        .getColumnIndexOrThrow("ext3")));
                item.setExt4(cursor.getString(cursor
                        .getColumnIndexOrThrow("ext4")));
                item.setExt5(cursor.getString(cursor
                        .getColumnIndexOrThrow("ext5")));

                objectList.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return objectList;
    }

    /**
     * Returns the number of rows changed, or -1 when taskId is null; taskId is compared against
     * the key column, not _id.
     */
    public long updateTask(DownloadItem task, String taskId) {
        long num = -1;

        if (taskId != null) {
            String where = "key = ? ";
            String[] whereArgs = {
                taskId
            };
            ContentValues values = new ContentValues();

            values.put("filePath", task.getFilePath());
            values.put("fileName", task.getFileName());
            values.put("fileSize", task.getFileSize());
            values.put("mimeType", task.getMimeType());
            values.put("haveRead", task.getHaveRead());
            values.put("state", task.getState());
            values.put("classid", task.getClassId());
            values.put("ext1", task.getExt1());
            values.put("ext2", task.getExt2());
            values.put("ext3", task.getExt3());
            values.put("ext4", task.getExt4());
            values.put("ext5", task.getExt5());

            num = updateRows(values, where, whereArgs);
        }
        return num;
    }

    /**
     * Returns null for a null key or when no row has that key.
     */
    public DownloadItem getTaskByKey(String taskId) {
        DownloadItem item = null;

        if (taskId != null) {
            String where = "key = ? ";
            String[] whereArgs = {
                taskId
            };

            item = querySingleTask(where, whereArgs);
        }

        return item;
    }
}
