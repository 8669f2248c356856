/*
 * Checks two failure paths of the request layer used by UserInfoRequest and LoginRequest, against
 * a StandInServer started for each test. One test signs a user in through a store session, fetches
 * once successfully, then drops all sessions and expects exactly one session_timeout broadcast.
 * The other stops the server and expects error code 0, with both the request counter and the
 * failure counter in MessagePreferences rising by one.
 */
package com.zaltatro.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.account.LoginRequest;
import com.zaltatro.community.user.account.UserInfoRequest;
import com.zaltatro.community.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.Store;

/**
 * The error paths of the network core that the account screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	/** Once the server no longer knows the session, the app is told to sign in again. */
	@Test
	public void endedSessionBroadcastsSessionTimeout() {
		Store.User account = server.store.addUser("13800138000", CommonUtils.md5Hex("abc123"));
		User user = UserHolder.getCurrentUser();
		user.setUserId(account.key);
		// The session token goes into the current user's email field, so UserInfoRequest runs
		// under that session.
		user.setEmail(server.store.newSession(account));
		Application app = RuntimeEnvironment.getApplication();

		assertTrue(new UserInfoRequest().fetch(account.key).isSuccess());
		// There is no broadcast while the session is valid, so the one counted below comes from
		// the ended session.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		// Clearing every session makes the server reject the same token on the next request.
		server.store.sessions.clear();
		assertFalse(new UserInfoRequest().fetch(account.key).isSuccess());
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.zaltatro.community.session_timeout", sent.getAction());
	}

	/** No server: login reports code 0 (a connection failure) and the failure counts in the fail rate. */
	@Test
	public void unreachableServerIsAConnectionFailure() {
		StandInServer.stop();
		MessagePreferences prefs = MessagePreferences.getPreferences();
		// Only the change in each counter is checked, so whatever values earlier runs left do not
		// matter.
		int requests = prefs.getRequestTimes();
		int failures = prefs.getRequestFailTimes();

		LoginRequest.LoginResponse response = new LoginRequest().login("13800138000", 2,
				CommonUtils.md5Hex("abc123"));

		assertFalse(response.isSuccess());
		assertEquals(0, response.getErrorCode());
		assertEquals(requests + 1, prefs.getRequestTimes());
		assertEquals(failures + 1, prefs.getRequestFailTimes());
	}
}
