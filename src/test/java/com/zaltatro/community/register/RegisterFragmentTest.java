/*
 * Drives EntryActivity from the login page to the register page and then the verify page. It types
 * a phone number, then a wrong verify code and then the right one, and checks the server's Store
 * and the local UserDao after each attempt. setUp starts the server and waits for the login page.
 * tearDown stops the server and resets the current user, so a user signed in here does not carry
 * into the next test. The polling and fragment helpers are imported from LoginFragmentTest.
 */
package com.zaltatro.community.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.zaltatro.community.user.fragment.LoginFragmentTest.waitFor;
import static com.zaltatro.community.user.fragment.LoginFragmentTest.shown;
import static com.zaltatro.community.user.fragment.LoginFragmentTest.type;

import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.splash.EntryActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.fragment.LoginFragment;
import com.zaltatro.community.user.fragment.LoginFragmentTest;
import com.zaltatro.community.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

/**
 * Registering with a verify code sent by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

	/**
	 * Used both as the number typed into the form and as the key for reading the sent code and the
	 * new account back out of the store.
	 */
	private static final String PHONE = "13800138000";

	private StandInServer server;
	private EntryActivity entry;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// setup() takes the activity through create, start and resume, but the login page only
		// appears later, so the test polls for it instead of reading it at once.
		entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		waitFor("the login page", new Callable<Boolean>() {
			public Boolean call() {
				return shown(entry, LoginFragment.class) != null;
			}
		});
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	/** A wrong code is refused; the right one makes the account and signs it in. */
	@Test
	public void registerWithVerifyCode() throws Exception {
		// The signup button on the login page leads to the register page.
		shown(entry, LoginFragment.class).getView().findViewById(R.id.signup).performClick();
		waitFor("the register page", new Callable<Boolean>() {
			public Boolean call() {
				return shown(entry, RegisterFragment.class) != null;
			}
		});
		type(shown(entry, RegisterFragment.class), R.id.TelNum, PHONE);
		// The title button on the register page submits the typed number and opens the verify
		// page.
		shown(entry, RegisterFragment.class).getView().findViewById(R.id.common_title_btn).performClick();
		waitFor("the verify page", new Callable<Boolean>() {
			public Boolean call() {
				return shown(entry, VerifyCodeFragment.class) != null;
			}
		});
		VerifyCodeFragment verify = shown(entry, VerifyCodeFragment.class);

		// Picks a code that cannot match the one the store last recorded for PHONE. If that code
		// is "000000" the test types "111111", otherwise it types "000000".
		type(verify, R.id.txtVerifyCode, "000000".equals(server.store.lastCode(PHONE)) ? "111111" : "000000");
		type(verify, R.id.password, "abc123");
		verify.getView().findViewById(R.id.common_title_btn).performClick();
		final TextView tips = (TextView) verify.getView().findViewById(R.id.errTips);
		waitFor("the error", new Callable<Boolean>() {
			public Boolean call() {
				return tips.getText().toString().equals("验证码错误");
			}
		});
		// A refused code must not create an account.
		assertNull(server.store.userByContact(PHONE));

		// Only the code is retyped, because the password field still holds "abc123" from the first
		// attempt.
		type(verify, R.id.txtVerifyCode, server.store.lastCode(PHONE));
		verify.getView().findViewById(R.id.common_title_btn).performClick();
		waitFor("the done dialog", LoginFragmentTest.dialogSays("用户注册成功！"));

		Store.User account = server.store.userByContact(PHONE);
		// The store keeps the MD5 hex of the password, not the plain text.
		assertEquals(CommonUtils.md5Hex("abc123"), account.password);
		// With no selection, this reads back the local user row written when the new account was
		// signed in.
		User stored = UserDao.getInstance().queryUser(null, null);
		assertEquals(account.key, stored.getUserId());
		// The local user's email field holds the session token, and the store's sessions map takes
		// that token to an account key. The cast to Long makes both arguments objects, so
		// assertEquals compares them with equals.
		assertEquals((Long) account.key, server.store.sessions.get(stored.getEmail()));
	}
}
