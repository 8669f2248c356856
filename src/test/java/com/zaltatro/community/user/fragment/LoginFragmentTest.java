/*
 * Drives EntryActivity's login page against the StandInServer store. The tests cover password
 * login, a wrong password followed by a reset through an SMS verify code, first QQ login leading
 * to the profile page and its agreement link, and switching between saved users. The file also
 * holds static helpers that other tests import: shown finds the fragment with a live view, type
 * fills an EditText, dialogSays builds a condition on the latest dialog, and waitFor polls while
 * running the main looper. Each test starts on the login page, and tearDown stops the server and
 * resets the current user.
 */
package com.zaltatro.community.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.register.RegisterFragment;
import com.zaltatro.community.register.VerifyCodeFragment;
import com.zaltatro.community.splash.EntryActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

/**
 * The first screen: logging in with phone and password (and resetting a forgotten one), through a
 * third-party account, and the user agreement on a new account's profile page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

	private static final String PHONE = "13800138000";

	private StandInServer server;
	private EntryActivity entry;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		// a first launch shows the login after the splash
		waitFor("the login page", new Callable<Boolean>() {
			public Boolean call() {
				// login() gives null until a LoginFragment with a view is shown.
				return login() != null;
			}
		});
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	@Test
	public void passwordLoginOpensMainAndStoresTheSession() throws Exception {
		// The store keeps passwords as MD5 hex, so the account is seeded with the hash of
		// "abc123".
		Store.User account = server.store.addUser(PHONE, CommonUtils.md5Hex("abc123"));
		account.nickname = "小明";
		account.sex = "m";

		type(login(), R.id.username, PHONE);
		// The spaces around the password must not stop the login, because the test expects it to
		// succeed.
		type(login(), R.id.psw, " abc123 ");
		login().getView().findViewById(R.id.btnLogin).performClick();
		waitFor("MainActivity", new Callable<Boolean>() {
			public Boolean call() {
				// The entry activity finishing marks the hand-off to MainActivity.
				return entry.isFinishing();
			}
		});

		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		User stored = UserDao.getInstance().queryUser(null, null);
		assertEquals(account.key, stored.getUserId());
		assertEquals((Long) account.key, server.store.sessions.get(stored.getEmail()));
		// The account's nickname is saved as the local user name.
		assertEquals("小明", stored.getUserName());
	}

	/** A wrong password offers the reset link; the reset goes by a verify code sent by SMS. */
	@Test
	public void wrongPasswordLeadsToResetWithVerifyCode() throws Exception {
		final Store.User account = server.store.addUser(PHONE, CommonUtils.md5Hex("abc123"));

		type(login(), R.id.username, PHONE);
		type(login(), R.id.psw, "abc124");
		login().getView().findViewById(R.id.btnLogin).performClick();
		final TextView tips = (TextView) login().getView().findViewById(R.id.errortips);
		waitFor("the error", new Callable<Boolean>() {
			public Boolean call() {
				return tips.getText().toString().equals("登录密码错误");
			}
		});
		// A wrong password must not create any session.
		assertTrue(server.store.sessions.isEmpty());
		View reset = login().getView().findViewById(R.id.resetPsw);
		// The reset link is only expected to be visible after the failed login.
		assertEquals(View.VISIBLE, reset.getVisibility());

		reset.performClick();
		waitFor("the reset page", new Callable<Boolean>() {
			public Boolean call() {
				return shown(entry, RegisterFragment.class) != null;
			}
		});
		// No number is typed on this page, yet the code is read under PHONE below, so the test
		// expects the reset to use the number from the login form.
		shown(entry, RegisterFragment.class).getView().findViewById(R.id.common_title_btn).performClick();
		waitFor("the verify page", new Callable<Boolean>() {
			public Boolean call() {
				return shown(entry, VerifyCodeFragment.class) != null;
			}
		});
		Fragment verify = shown(entry, VerifyCodeFragment.class);
		((EditText) verify.getView().findViewById(R.id.txtVerifyCode)).setText(server.store.lastCode(PHONE));
		((EditText) verify.getView().findViewById(R.id.password)).setText("new456");
		verify.getView().findViewById(R.id.common_title_btn).performClick();
		waitFor("the done dialog", dialogSays("密码重置成功！"));

		// The reset changes the password on the same Store.User object seeded above.
		assertEquals(CommonUtils.md5Hex("new456"), account.password);
		User stored = UserDao.getInstance().queryUser(null, null);
		assertEquals(account.key, stored.getUserId());
		// A successful reset also signs the account in locally and on the server.
		assertEquals((Long) account.key, server.store.sessions.get(stored.getEmail()));
	}

	/** A first QQ login has no profile yet: the account is made, signed in, and sent to complete it. */
	@Test
	public void thirdPartyLoginSignsInAndAsksForTheProfile() throws Exception {
		login().getView().findViewById(R.id.QQLogin).performClick();
		waitFor("the profile page", new Callable<Boolean>() {
			public Boolean call() {
				return profile() != null;
			}
		});

		User stored = UserDao.getInstance().queryUser(null, null);
		// The store's users map is keyed by account key, so the local user id leads to the new
		// account.
		Store.User account = server.store.users.get(stored.getUserId());
		assertNotNull(account);
		// A third-party account's contact starts with "QZone:" rather than a phone number.
		assertTrue(account.contact.startsWith("QZone:"));
		assertEquals((Long) account.key, server.store.sessions.get(stored.getEmail()));
		// The test expects a new QQ account to be stored locally with province "1".
		assertEquals("1", stored.getProvince());
	}

	/** The new account's profile page links to the user agreement. */
	@Test
	public void userAgreementOpensFromTheProfilePage() throws Exception {
		login().getView().findViewById(R.id.QQLogin).performClick();
		waitFor("the profile page", new Callable<Boolean>() {
			public Boolean call() {
				return profile() != null;
			}
		});

		profile().getView().findViewById(R.id.text_protocol).performClick();
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(UserProtocolFragmentActivity.class.getName(), next.getComponent().getClassName());
		// The agreement activity is built from the intent the click produced, so whatever that
		// intent carries reaches it.
		UserProtocolFragmentActivity agreement = Robolectric.buildActivity(UserProtocolFragmentActivity.class, next)
				.setup().get();
		WebView page = (WebView) agreement.findViewById(R.id.id_webView);
		assertEquals(agreement.getString(R.string.eula_url), shadowOf(page).getLastLoadedUrl());
	}

	/** A user who logs in again after another gets back their saved data under this login's session. */
	@Test
	public void returningUserKeepsTheNewSession() {
		// Signs in users 1, 2 and then 1 again, with tokens session0, session1 and session2. The
		// stored row must be user 1 holding session2, not the session0 it had before.
		long[] ids = {1, 2, 1};
		for (int i = 0; i < ids.length; i++) {
			User user = new User();
			user.setUserId(ids[i]);
			user.setEmail("session" + i);
			AppUtils.switchUserDatabase(entry, user);
		}
		User stored = UserDao.getInstance().queryUser(null, null);
		assertEquals(1, stored.getUserId());
		assertEquals("session2", stored.getEmail());
	}

	private LoginFragment login() {
		return shown(entry, LoginFragment.class);
	}

	private UserInfoFragment profile() {
		return shown(entry, UserInfoFragment.class);
	}

	/** The fragment of that type whose page the host shows, or null. */
	public static <T extends Fragment> T shown(FragmentActivity host, Class<T> type) {
		// Fragments kept on the back stack stay in this list without a view. Requiring a view
		// picks the page that is on screen, and the first match in the manager's order wins.
		for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment) && fragment.getView() != null) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	/**
	 * Fails with a cast error if the id names a view that is not an EditText, and the page must
	 * already have its view.
	 */
	public static void type(Fragment page, int id, String text) {
		((EditText) page.getView().findViewById(id)).setText(text);
	}

	/** The latest dialog is up and shows the text. */
	public static Callable<Boolean> dialogSays(final String text) {
		// Returns a condition instead of checking once, so that waitFor can keep polling it.
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// No dialog may have been shown yet, so a null dialog simply means not yet.
				return dialog != null && dialog.isShowing() && text.equals(
						((TextView) dialog.findViewById(R.id.common_dialog_content_text)).getText().toString());
			}
		};
	}

	/** Runs the main looper until the condition holds; the app's own threads talk to the server meanwhile. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The 30-second limit is wall-clock time, separate from the looper time advanced below.
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked before any sleep, so one that already holds returns at once.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				// fail throws, which is the only way out of the loop besides the condition
				// holding.
				fail("no " + what);
			}
			// The sleep gives the app's worker threads time to reach the server. idleFor then
			// moves the main looper's clock 100 ms forward and runs whatever work has become due.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
