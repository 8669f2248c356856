/*
 * Adds a per-activity background HandlerThread to BaseFragmentActivity. onCreate starts it,
 * handleWorkerMessage handles worker messages on that thread, and onDestroy quits its looper.
 * Results that touch views go back through the inherited handler to onMessage.
 */
package com.zaltatro.framework.component.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class BaseWorkerFragmentActivity extends BaseFragmentActivity {

    private HandlerThread workerThread;
    public BaseWorkerActivityHandler workerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new thread starts on every onCreate without checking for an existing one; its name
        // carries the subclass's simple name, for example "activity worker:MainActivity".
        workerThread = new HandlerThread("activity worker:"
                + getClass().getSimpleName());
        workerThread.start();
        workerHandler = new BaseWorkerActivityHandler(workerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (workerHandler != null && workerHandler.getLooper() != null) {
            workerHandler.getLooper().quit();
        }
    }

    public class BaseWorkerActivityHandler extends Handler {

        BaseWorkerActivityHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleWorkerMessage(msg);
        }
    }

    /**
     * Valid only after onCreate; after onDestroy quits the looper, Handler.sendMessage returns
     * false and the message is never handled.
     */
    public void sendWorkerMessage(final Message msg) {
        workerHandler.sendMessage(msg);
    }

    public void sendWorkerEmptyMessage(int what) {
        workerHandler.sendEmptyMessage(what);
    }

    /**
     * 此方法在工作线程中运行，复杂的处理操作可以放在这里进行 但不能刷新主线程UI，刷新请使用onMessage
     */
    protected abstract void handleWorkerMessage(Message msg);
}
