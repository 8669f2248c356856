/*
 * Reads the stored request and failed-request counts, resets both, and turns the failure
 * percentage into one bucket label. The label is passed to a_2.a together with MainActivity, and
 * the task runs on a thread started by MainActivity.onCreate.
 */
package com.zaltatro.community.main;

import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.util.AppUtils;
import com.umeng.a.a_2;

class FailRateReportRunnable implements Runnable {
    final MainActivity outerActivity;

    FailRateReportRunnable(MainActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public void run() {
        float requestTimesA = MessagePreferences.getPreferences().getRequestTimes();
        float requestTimesB = MessagePreferences.getPreferences().getRequestFailTimes();

        // Both counters are cleared after reading, even when nothing is reported.
        AppUtils.resetRequestTimes();
        AppUtils.resetRequestFailTimes();

        // Zero requests return early, which also avoids dividing by zero.
        if (requestTimesA <= 0) {
            return;
        }

        // 失败请求所占百分比
        int r = (int) (requestTimesB / requestTimesA * 100);
        if (r < 0) {
            return;
        }

        // Example: 3 failures in 40 requests gives 7.5, truncated to 7, which lands in
        // request_fail_10; a percentage above 100 matches no branch and sends nothing.
        if (r == 0) {
            a_2.a(outerActivity, "request_fail_0");
        } else if (r <= 1) {
            a_2.a(outerActivity, "request_fail_1");
        } else if (r <= 2) {
            a_2.a(outerActivity, "request_fail_2");
        } else if (r <= 5) {
            a_2.a(outerActivity, "request_fail_5");
        } else if (r <= 10) {
            a_2.a(outerActivity, "request_fail_10");
        } else if (r <= 50) {
            a_2.a(outerActivity, "request_fail_50");
        } else if (r <= 99) {
            a_2.a(outerActivity, "request_fail_99");
        } else if (r == 100) {
            a_2.a(outerActivity, "request_fail_100");
        }
    }
}
