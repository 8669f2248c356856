/*
 * Tests the settings screen: sending feedback, the about page and its links, and confirmed logout.
 * setUp starts the server, adds an account to the store and signs it in locally. It sets the
 * current user's id, session token (kept in the email field) and level, and inserts that user
 * through UserDao before building SettingFragmentActivity. openRow taps a list row, runs the main
 * looper so the opened page is attached, and returns that page's view. The tests then check
 * toasts, started intents, the store's feedbacks and the local user row.
 */
package com.zaltatro.community.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.mycenter.MyFragmentTest.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.splash.EntryActivity;
import com.zaltatro.community.user.UserHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/** The settings screen, its feedback and about pages and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentActivityTest {

	private StandInServer server;
	private Store.User account;
	private SettingFragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// The account gets an empty password, since no test here logs in with one.
		account = server.store.addUser("13800138000", "");
		User user = UserHolder.getCurrentUser();
		user.setUserId(account.key);
		// newSession returns the token that the server maps to this account, and the app reads it
		// from the email field.
		user.setEmail(server.store.newSession(account));
		// Level 1 here is what the logout test later expects to become 2.
		user.setLevel(1);
		// The local row must exist so that logout has a row to update.
		UserDao.getInstance().insertUser(user);
		activity = Robolectric.buildActivity(SettingFragmentActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	/** Taps a row of the settings list and returns the page it opened. */
	private View openRow(int row) {
		((ListView) activity.findViewById(R.id.setting_list)).performItemClick(null, row, row);
		// Without idling, the fragment transaction started by the click would still be queued and
		// findFragmentById would find no new page.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.SettingLayout).getView();
	}

	/** Empty feedback is refused on the phone; written feedback reaches the server and the page closes. */
	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		// Row 1 of the settings list opens the feedback page.
		View page = openRow(1);
		EditText text = (EditText) page.findViewById(R.id.suggestion_message);
		((EditText) page.findViewById(R.id.connect_way)).setText("me@example.org");

		// Whitespace-only text counts as empty: a toast refuses it and nothing reaches the server.
		text.setText("  ");
		page.findViewById(R.id.common_title_btn).performClick();
		assertEquals("您还未输入反馈内容哦!", ShadowToast.getTextOfLatestToast());

		text.setText("很好用");
		page.findViewById(R.id.common_title_btn).performClick();
		// Success pops the feedback page off the back stack, so a count of zero marks that the
		// send has finished.
		waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
		assertEquals("我们已经收到您的反馈,感谢!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		// Only the second submission arrived, so the store holds exactly one entry.
		assertEquals(1, server.store.feedbacks.size());
		// Each feedback is stored as an array of the account key as text, the contact and the
		// message, in that order.
		assertArrayEquals(new String[] {String.valueOf(account.key), "me@example.org", "很好用"},
				server.store.feedbacks.get(0));
	}

	/** The about page shows the installed version, and its links leave the app. */
	@Test
	public void aboutShowsVersionAndLinks() {
		// Row 3 of the settings list opens the about page.
		View page = openRow(3);
		assertEquals("for Android V 1.0", ((TextView) page.findViewById(R.id.about_version)).getText().toString());

		page.findViewById(R.id.about_url_btn).performClick();
		// getNextStartedActivity takes the oldest started intent not yet read, so the later call
		// gets the mail intent.
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(activity.getString(R.string.about_url), browse.getDataString());
		page.findViewById(R.id.about_email_btn).performClick();
		assertEquals("mailto:" + activity.getString(R.string.about_email),
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** Confirmed logout ends the session and the main screen and shows the login screen. */
	@Test
	public void logoutEndsSessionAndShowsLogin() {
		// A MainActivity is built first so the test can check that logout finishes it as well.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.setting_login_out_btn).performClick();
		// Logout first asks for confirmation in a dialog, and clicking the dialog's ok button
		// confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_ok).performClick();

		// The current user is reset to id 0.
		assertEquals(0, UserHolder.getCurrentUser().getUserId());
		// The account's local row is kept, with its level changed from 1 to 2.
		assertEquals(2, UserDao.getInstance().queryUser("userId=" + account.key, null).getLevel());
		assertTrue(main.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(EntryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
