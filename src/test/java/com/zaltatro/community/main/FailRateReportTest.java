/*
 * Runs FailRateReportRunnable once with preset request counts, then checks the recorded analytics
 * event and the reset of both counters in MessagePreferences. The activity is only built, not set
 * up, and is then handed to the runnable.
 */
package com.zaltatro.community.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.umeng.a.k;
import com.zaltatro.community.preferences.MessagePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FailRateReportTest {

    /** 5 of 10 requests failed since the last report: request_fail_50 is recorded, the counts restart. */
    @Test
    public void failRateIsRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        MessagePreferences.getPreferences().setRequestTimes(10);
        MessagePreferences.getPreferences().setRequestFailTimes(5);

        new FailRateReportRunnable(Robolectric.buildActivity(MainActivity.class).get()).run();
        // onPause (BaseFragmentActivity) moves the agent's events to the device
        com.umeng.a.a_2.a(app);

        // Passing recorded as the assertion message prints everything stored if the event name is
        // missing.
        String recorded = k.a(app, com.umeng.common.b_2.a(app)).toString();
        assertTrue(recorded, recorded.contains("\"request_fail_50\""));
        // Both counters go back to 0, so the next report counts from scratch.
        assertEquals(0, MessagePreferences.getPreferences().getRequestTimes());
        assertEquals(0, MessagePreferences.getPreferences().getRequestFailTimes());
    }
}
