/*
 * Storage adapter for the download library that hands task inserts, updates and queries to the
 * DownloadDbHelper singleton.
 */
package com.zaltatro.framework.download;

import com.zaltatro.download.DownloadItem;
import com.zaltatro.download.TaskDataSource;

import java.util.List;

public class DownloadDataAdapter extends TaskDataSource {

    @Override
    public long insertTask(DownloadItem task) {
        return DownloadDbHelper.getInstance().insertTask(task);
    }

    @Override
    public boolean updateTask(DownloadItem task) {
        // The row is matched by task key, so this is true only when at least one row changed; a
        // null key gives -1 and so false.
        long num = DownloadDbHelper.getInstance().updateTask(task, task.getKey());
        return num > 0;
    }

    @Override
    public List queryTasks(String selectStr, String[] selectArgs) {
        // Results come back unordered, and as null when the resolver returns no cursor.
        return DownloadDbHelper.getInstance().queryTasks(selectStr, selectArgs, null);
    }
}
