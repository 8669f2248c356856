/*
 * Gives a fragment a background HandlerThread whose handler runs handleWorkerMessage off the UI
 * thread. Subclasses can report back to the UI through BaseFragment's sendMessage. The thread
 * starts in onActivityCreated, and its looper quits in onDestroy.
 */
package com.zaltatro.framework.component.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class BaseWorkerFragment extends BaseFragment {
    protected HandlerThread workerThread;

    public WorkerFragmentHandler workerHandler;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A thread still alive from an earlier onActivityCreated is reused, so a second thread is
        // not started; once a quit thread has ended, a later call starts a fresh one.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread("activity worker:"
                    + getClass().getSimpleName());
            workerThread.start();
            workerHandler = new WorkerFragmentHandler(workerThread.getLooper());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops messages still queued, so pending worker work is discarded
        // instead of run.
        if (workerHandler != null && workerHandler.getLooper() != null) {
            workerHandler.getLooper().quit();
        }
    }

    protected void sendWorkerEmptyMessage(int what){
        if (workerHandler != null) {
            workerHandler.sendEmptyMessage(what);
        }
    }

    protected abstract void handleWorkerMessage(final Message msg);

    public class WorkerFragmentHandler extends Handler {

        WorkerFragmentHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleWorkerMessage(msg);
        }
    }

}
