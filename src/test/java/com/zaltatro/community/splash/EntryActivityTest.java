/*
 * Checks the start chain on a first run. Two EntryActivity instances are launched one after the
 * other in the same test, and each must replace its splash with LoginFragment. The test then
 * counts the broadcasts the application sent with the launcher's install-shortcut action, and
 * expects exactly one across both launches. The server is started and stopped around the test.
 */
package com.zaltatro.community.splash;

import static com.zaltatro.community.user.fragment.LoginFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltatro.community.R;
import com.zaltatro.community.user.fragment.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The start chain on a first run: EntryActivity shows the login and asks for the desktop shortcut once. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Looks only at the fragment now in splash_layout, so this holds only once the login page has
     * taken that container.
     */
    private static boolean showsLogin(EntryActivity entry) {
        return entry.getSupportFragmentManager().findFragmentById(R.id.splash_layout) instanceof LoginFragment;
    }

    @Test
    public void firstRunShowsLoginAndAsksForTheShortcutOnce() throws Exception {
        final EntryActivity first = Robolectric.buildActivity(EntryActivity.class).setup().get();
        waitFor("the login", () -> showsLogin(first));
        // The second launch runs in the same application as the first, so the count below shows
        // that it does not send the shortcut broadcast again.
        final EntryActivity second = Robolectric.buildActivity(EntryActivity.class).setup().get();
        waitFor("the login again", () -> showsLogin(second));

        int shortcuts = 0;
        // The shadow application records every intent broadcast during the test, from both
        // activities.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcuts++;
            }
        }
        assertEquals(1, shortcuts);
    }
}
