/*
 * Decides on each start command whether to run a PollThread. A bound PollBinder passes each poll
 * to its registered PollCallback. Starts do nothing with no network or no logged-in user. In the
 * foreground every start polls, in the background only one start in 61 does, and turning the
 * screen on restarts that count. On every sixth poll with a bound client, pending CounterMap
 * counts are copied out, cleared and reported.
 */
package com.zaltatro.community.messagecenter.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.network.NetworkUtils;
import com.umeng.a.a_2;

import java.util.HashMap;

/**
 * 
 * 定时刷新的Service类
 * 
 */
public class PollService extends Service {

    private final String tag = "";
    private PollBinder binder = null;

    private volatile boolean screenOn = true;
    /**
     * Counts background start commands since the last poll. A foreground start, a screen-on
     * broadcast or going past maxIdleCount resets it.
     */
    private volatile int idleCount = 0;                                               //发送空闲时间
    private final int maxIdleCount = 60;                                           //开始发送的最大空闲时间
    private final int pollInterval = 60;

    /**
     * Counts every poll made with a bound client since the last report, whether or not it failed,
     * and is written from poll threads.
     */
    private volatile int failCount = 0;                                               //失败次数，达到5次发送失败统计数据
    private final int maxFailCount = 5;

    private Notification notification;
    private NotificationManager notificationManager;
    ScreenStateReceiver screenReceiver = null;

    @Override
    public void onCreate() {                                        //初始化Notification

        initNotification();
        registerScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            /* 无网络时不请求 */
            if (!NetworkUtils.isNetworkAvailable(this)) {
                return super.onStartCommand(intent, flags, startId);
            }
            /* 大于空闲时间重置 */
            if (idleCount > maxIdleCount) {
                idleCount = 0;
            }

            User user = UserHolder.getCurrentUser();
            // A missing user or user id 0 counts as logged out, so there is no poll and no idle
            // counting.
            if (user == null || user.getUserId() == 0) {
                return super.onStartCommand(intent, flags, startId);
            } else {
                if (!AppUtils.isAppInBackground(this)) {
                    PollThread thread = new PollThread();                                                   //开启线程请求刷新数据
                    thread.start();
                    idleCount = 0;
                } else if (idleCount++ >= maxIdleCount) {
                    PollThread thread = new PollThread();
                    thread.start();
                }
            }
        } catch (Exception e) {
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Created on the first bind and kept, so every bound client gets the same binder and
        // shares its single callback slot.
        if (binder == null) {
            binder = new PollBinder();
        }

        return binder;
    }

    @Override
    public void onDestroy() {

        unregisterScreenReceiver();
        super.onDestroy();
    }

    private void registerScreenReceiver() {

        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, filter);
        }
    }

    private void unregisterScreenReceiver() {

        // Nulling the field after unregistering makes a repeated call do nothing, instead of
        // unregistering the same receiver twice.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /**
     * Gets the NotificationManager and prepares a Notification in fields, with the app icon,
     * ticker text, default sound and auto-cancel.
     */
    private void initNotification() {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.tickerText = "New Message";
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    /**
     * Handed to bound clients. poll is called from a PollThread, so the registered callback runs
     * on that worker thread, not on the main thread.
     */
    public class PollBinder extends Binder implements IBinder {

        private PollCallback callback = null;

        public void setCallback(PollCallback callback) {

            this.callback = callback;
        }

        public void poll() {

            if (callback != null) {
                callback.poll();
            }
        }
    }

    /**
     * 定时刷新接口
     */
    public interface PollCallback {
        void poll();
    }

    /**
     * Each polling start creates its own thread, so polls from starts in quick succession may
     * overlap.
     */
    class PollThread extends Thread {

        @Override
        public void run() {

            VoiceLog.logDebug("polling...");
        	// With no bound client the thread only logs, and failCount is not advanced.
        	if(binder!=null){
        		binder.poll();
                if (failCount >= maxFailCount) {
                    failCount = 0;
                    // The counts are copied into a new map and the shared field is set to null,
                    // then the copy goes to a_2.a under request_fail_count. If the map is null or
                    // empty nothing is sent, but the counter has still reset.
                    if (com.zaltatro.community.util.CounterMap.counts != null
                            && com.zaltatro.community.util.CounterMap.counts.size() > 0) {
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.putAll(com.zaltatro.community.util.CounterMap.counts);
                        com.zaltatro.community.util.CounterMap.counts = null;
                        a_2.a(getApplicationContext(), "request_fail_count",
                                param);
                    }
                } else {
                    failCount++;
                }
        	}
        }

    }

    class ScreenStateReceiver extends BroadcastReceiver {

        String screenOnAction = "android.intent.action.SCREEN_ON";
        String screenOffAction = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {

            // Screen-on restarts the background countdown, so the next background poll comes on
            // the 61st background start after it.
            if (screenOnAction.equals(intent.getAction())) {
                screenOn = true;
                idleCount = 0;
            }
            else if (screenOffAction.equals(intent.getAction())) {
                screenOn = false;
            }
        }

    }

}
