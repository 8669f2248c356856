/*
 * Stand-in for the analytics SDK's log helper.
 */
package com.umeng.common;

import android.util.Log;

public class a_2 {

    public static void b(String tag, String message) {
        Log.e(tag, message);
    }
}
