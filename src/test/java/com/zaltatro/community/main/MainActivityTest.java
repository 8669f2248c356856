/*
 * Follows the app's start with a stored login. The test stores a user whose session comes from
 * StandInServer and whose token is set one hour ahead. EntryActivity is then expected to finish
 * and start MainActivity. MainActivity is built from that intent, and each tab button is clicked
 * from the last page down to the first, with the main looper idled after each click. Last, the
 * record button must start RecordFragmentActivity and leave the pager on page 0.
 */
package com.zaltatro.community.main;

import static com.zaltatro.community.user.fragment.LoginFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.record.ui.RecordFragmentActivity;
import com.zaltatro.community.splash.EntryActivity;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.framework.component.base.FragmentListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.Store;

/** The start chain with a stored session: EntryActivity goes to MainActivity, whose tabs and record button work. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void storedSessionGoesToMainWhoseTabsAndRecordButtonWork() throws Exception {
        Store.User me = server.store.addUser("13800000001", "");
        User user = new User();
        user.setUserId(me.key);
        user.setEmail(server.store.newSession(me));
        // The token is the current time plus 3,600,000 ms, one hour ahead.
        user.setToken(String.valueOf(System.currentTimeMillis() + 3600000));
        UserDao.getInstance().insertUser(user);
        ContentValues values = new ContentValues();
        values.put("userName", "me");
        // The user name is added afterwards through a plain column update on the row for this
        // userId.
        UserDao.getInstance().updateUsers(values, "userId=" + me.key, null);
        MessagePreferences.getPreferences().setBackupVersion(AppUtils.getVersionCode(RuntimeEnvironment.getApplication()));

        final EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // EntryActivity finishes itself once it has started the next screen, and its next started
        // intent is then read.
        waitFor("the start of MainActivity", () -> entry.isFinishing());
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.mPager);
        PagerAdapter tabs = pager.getAdapter();
        // Tab buttons listed by page index: my is page 0 and home is page 3. Walking from the last
        // page down makes every click change the current page.
        int[] tabIds = {R.id.my, R.id.message, R.id.trend, R.id.home};
        for (int page = tabs.getCount() - 1; page >= 0; page--) {
            main.findViewById(tabIds[page]).performClick();
            // Idling the main looper lets the page change and the fragment lifecycle finish before
            // the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertTrue(((FragmentListAdapter) tabs).getItem(page).isResumed());
        }

        // The loop ends on page 0, and the record button opens its own activity without moving the
        // pager.
        main.findViewById(R.id.record).performClick();
        assertEquals(RecordFragmentActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, pager.getCurrentItem());
    }
}
