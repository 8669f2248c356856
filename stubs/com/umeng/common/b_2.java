/*
 * Stand-in for the analytics SDK's helper that names the app's record key.
 */
package com.umeng.common;

import android.content.Context;

public class b_2 {

    public static String a(Context context) {
        return "records_" + context.getPackageName();
    }
}
