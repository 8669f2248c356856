/*
 * Gates logging: each method writes to Logcat only while the static debugEnabled flag is true,
 * with the tag "voice" unless the caller gives one.
 */
package com.zaltatro.framework.component.log;

import android.util.Log;

public class VoiceLog {

    private static boolean debugEnabled = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            Log.d("voice", message);
        }
    }

    public static void logDebugWithTag(String tag, String message) {
        if (VoiceLog.isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

    /**
     * Error-level messages depend on the same flag, so they are dropped as well while debugging is
     * off.
     */
    public static void logError(String message) {
        if (VoiceLog.isDebugEnabled()) {
            Log.e("voice", message);
        }
    }
}
