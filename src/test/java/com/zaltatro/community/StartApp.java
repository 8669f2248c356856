/*
 * Drives the app end to end under Robolectric. A server from StandInServer gets one user with an
 * avatar, then the login form is filled from the start.phone and start.password system properties
 * (with defaults) and submitted. After that, each tab of the main screen is clicked in turn while
 * every screen's visible text is printed to standard output. Waiting advances the main looper in
 * 100 ms steps with short real sleeps, so the server and background threads can answer.
 */
package com.zaltatro.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.splash.EntryActivity;
import com.google.common.io.ByteStreams;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.util.Md5Calculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import standin.StandInServer;
import standin.Store;

/**
 * The README's start command, not a test: starts the stand-in server and the app in Robolectric,
 * logs in as a user would and prints what each screen shows. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("start.phone", "13800000000");
        String password = System.getProperty("start.password", "secret");
        StandInServer server = StandInServer.start();
        // The account is stored with the MD5 hex of the password, not the plain text.
        Store.User account = server.store.addUser(phone, CommonUtils.md5Hex(password));
        account.nickname = "demo";
        account.sex = "m";
        account.age = "20";
        byte[] avatar = ByteStreams.toByteArray(RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.icon));
        // The avatar is stored in the server's files under the digest of its own bytes, the same
        // value the account carries as logoImageHash.
        account.logoImageHash = Md5Calculator.getInstance().digestStream(new ByteArrayInputStream(avatar));
        server.store.files.put(account.logoImageHash, avatar);

        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Polls up to 150 times at 100 ms, so 15 s of looper time, until the login form is
        // inflated.
        for (int i = 0; i < 150 && entry.findViewById(R.id.username) == null; i++) {
            idle(100);
        }
        show("EntryActivity, first run", entry);
        ((EditText) entry.findViewById(R.id.username)).setText(phone);
        ((EditText) entry.findViewById(R.id.psw)).setText(password);
        entry.findViewById(R.id.btnLogin).performClick();
        Intent next = null;
        // Uses the same 15 s limit, waiting until the login starts another activity. Robolectric
        // records the intent instead of launching it, so MainActivity is built from that intent
        // below.
        for (int i = 0; i < 150 && next == null; i++) {
            idle(100);
            next = shadowOf(entry).getNextStartedActivity();
        }
        show("EntryActivity, after log in", entry);
        // A login that starts no activity ends the run here, after the entry screen has been
        // printed.
        if (next == null) {
            return;
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // tabs and names are parallel: names[i] labels tabs[i], so both arrays must change
        // together.
        int[] tabs = {R.id.my, R.id.message, R.id.trend, R.id.home};
        String[] names = {"my centre", "messages", "trend", "discover"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle(1500);
            show("MainActivity, " + names[i] + " tab", main);
        }
        StandInServer.stop();
    }

    private static void idle(int millis) throws InterruptedException {
        // Each step advances the looper 100 ms but sleeps only 50 ms of real time; idle(1500) runs
        // 15 steps.
        for (int waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void show(String screen, Activity activity) {
        System.out.println("=== " + screen);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins; an empty view shows its hint in parentheses; with neither, the view
            // prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // a pager shows the page of its current item (the host draws no scroll animation)
                if (!(view instanceof ViewPager)
                        || child.getLeft() == ((ViewPager) view).getCurrentItem() * view.getWidth()) {
                    print(child);
                }
            }
        }
    }
}
