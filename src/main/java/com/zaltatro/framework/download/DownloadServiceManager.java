/*
 * Static facade over the download service. bindDownloadService starts and binds the service,
 * keeping each connection in a map keyed by a new ContextWrapper and returning a handle for that
 * wrapper. The binder received on connection goes into one static field shared by all callers. The
 * task calls forward to it, and until the connection arrives they return false or do nothing.
 * Unbinding removes that handle's connection and clears the shared binder once no connections
 * remain.
 */
package com.zaltatro.framework.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.download.ProgressListener;
import com.zaltatro.download.manager.DownloadTask;

import java.util.HashMap;

/**
 * 对现有的下载功能进行包装
 * 
 */
public class DownloadServiceManager {

    private static DownloadServiceInterface service;
    /**
     * Each bind wraps the context in a new wrapper, so every call adds its own entry, even for the
     * same context.
     */
    private static HashMap conns = new HashMap();

    /**
     * 绑定时返回的句柄，解绑时传入
     */
    public static class ServiceHandle {
        ContextWrapper context;

        ServiceHandle(ContextWrapper cw) {
            context = cw;
        }
    }

    /**
     * 启动并绑定启动下载服务
     */
    public static ServiceHandle bindDownloadService(Context c) {
        ContextWrapper cw = new ContextWrapper(c);
        // Starting the service as well as binding it keeps it running after all clients unbind.
        cw.startService(new Intent(cw, DownloadService.class));

        BoundServiceConnection bc = new BoundServiceConnection();
        // Flags of 0 do not create the service, which was started just above; if binding fails,
        // nothing is stored and null is returned.
        if (cw.bindService((new Intent().setClass(cw, DownloadService.class)),
                bc, 0)) {
            conns.put(cw, bc);
            return new ServiceHandle(cw);
        }
        return null;
    }

    public static void unbindDownloadService(ServiceHandle h) {
        if (h == null) {
            return;
        }
        ContextWrapper cw = h.context;
        // An unknown or already used handle finds no connection, so nothing happens.
        BoundServiceConnection bc = (BoundServiceConnection)conns.remove(cw);
        if (bc != null) {
            cw.unbindService(bc);
            if (conns.isEmpty()) {
                service = null;
            }
        }
    }

    private static boolean isServiceBound() {
        return service != null;
    }

    public static boolean download(String url, String filePath,
            ProgressListener listener) {
        // Binding is asynchronous, so this returns false until onServiceConnected has stored the
        // binder.
        return isServiceBound() ? service.download(url, filePath, listener) : false;
    }

    public static boolean submit(DownloadTask task, ProgressListener listener) {
        return isServiceBound() ? service.submit(task, listener) : false;
    }

    public static void removeTask(String id) {
        if (isServiceBound()) {
            service.removeTask(id);
        }
    }

    public static boolean isTaskRunning(String taskId) {
        return isServiceBound() ? service.isTaskRunning(taskId) : false;
    }

    private static class BoundServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds only because the binder is the in-process DownloadBinder object.
            service = (DownloadServiceInterface)binder;
        }

        public void onServiceDisconnected(ComponentName name) {
            // Clears the binder for every caller, even though their connections are still in the
            // map.
            service = null;
        }
    }
}
