/*
 * Hosts a DownloadManager inside a service and lets bound clients drive it through a binder.
 * onCreate builds the manager from the subclass's operator and optional callback. Each binder call
 * forwards straight to that manager, and onDestroy clears all of its tasks. Because the binder
 * reads the manager field, calls only work after onCreate has run.
 */
package com.zaltatro.framework.download;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaltatro.download.DownloadCallback;
import com.zaltatro.download.DownloadOperator;
import com.zaltatro.download.ProgressListener;
import com.zaltatro.download.manager.DownloadManager;
import com.zaltatro.download.manager.DownloadTask;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.component.service.BaseService;

public abstract class BaseDownloadService extends BaseService {
    
    /**
     * One binder per service instance, and onBind returns this same object to every client.
     */
    private IBinder binder = new DownloadBinder();
    
    private DownloadManager downloader;

    protected abstract DownloadOperator createManager();
    
    protected abstract DownloadCallback createCallback();

    @Override
    public void onCreate() {
        // The manager's debug mode follows VoiceLog's debug setting.
        downloader = new DownloadManager(createManager(), VoiceLog.isDebugEnabled());
        DownloadCallback callback = createCallback();
        // A subclass may return null to run without a callback.
        if (callback != null) {
            downloader.setListener(callback);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        downloader.clearAll();
    }

    /**
     * Inner rather than static so it can reach the service's manager; clients in the same process
     * cast it to DownloadServiceInterface.
     */
    class DownloadBinder extends Binder implements DownloadServiceInterface {
        public boolean download(String url, String savePath, ProgressListener listener) {
            return downloader.download(url, savePath, listener);
        }

        public boolean submit(DownloadTask task, ProgressListener listener) {
            return downloader.submit(task, listener);
        }

        /**
         * Removing a task is done by cancelling it under that key.
         */
        public void removeTask(String key) {
            downloader.cancel(key);
        }

        public boolean isTaskRunning(String key) {
            return downloader.contains(key);
        }
    }
}
