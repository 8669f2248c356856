/*
 * Stand-in for the analytics agent behind com.umeng.a.a_2 (Umeng's MobclickAgent), an analytics
 * service that can't be had: events are kept in the in-memory store d, which onPause moves to this
 * device (k). Nothing is sent anywhere.
 */
package com.umeng.a;

import android.content.Context;

import java.util.HashMap;

public class c {

    private final d store = new d();

    /** onPause: the events held in memory go to the device store */
    public void a(Context context) {
        store.a(context);
    }

    /** onResume: the stand-in keeps no sessions */
    public void b(Context context) {
    }

    /** an event with an optional label; time -1 = now */
    public void a(Context context, String event, String label, long time, int count) {
        store.a(context.getClass().getName(), event, label, time < 0 ? System.currentTimeMillis() : time, count);
    }

    /** an event with values; time -1 = now */
    public void a(Context context, String event, HashMap map, long time) {
        store.a(context.getClass().getName(), event, map, time < 0 ? System.currentTimeMillis() : time);
    }
}
