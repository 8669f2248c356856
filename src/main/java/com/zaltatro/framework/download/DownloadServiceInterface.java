/*
 * Calls that clients make on the bound download service; BaseDownloadService's binder carries each
 * one out by forwarding it to its DownloadManager.
 */
package com.zaltatro.framework.download;

import com.zaltatro.download.ProgressListener;
import com.zaltatro.download.manager.DownloadTask;

public interface DownloadServiceInterface {

    boolean download(String urlString, String filePath,
            ProgressListener listener);

    boolean submit(DownloadTask task, ProgressListener listener);

    void removeTask(String id);

    boolean isTaskRunning(String taskId);

}
