/*
 * Seeds the store with two accounts, one following the other, and signs in locally as the followed
 * one. It then opens FansActivity, checks that the fan's nickname is listed, and taps the fan's
 * cancel button. The test waits until the store has no follow left from the fan and checks that no
 * data rows remain in the list.
 */
package com.zaltatro.community.user.fans;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.mycenter.MyFragmentTest;
import com.zaltatro.community.user.UserHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

/** The fans list and removing a fan. */
@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {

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

	/** Removing a fan takes the row away and ends the fan's following on the server. */
	@Test
	public void removingAFanEndsTheirFollowing() throws Exception {
		final Store.User me = server.store.addUser("13800138000", "");
		final Store.User fan = server.store.addUser("13800138001", "");
		fan.nickname = "小红";
		// The fan follows me, and findFollow below is asked with the keys in the same order.
		server.store.addFollow(fan.key, me.key);
		User user = UserHolder.getCurrentUser();
		user.setUserId(me.key);
		user.setEmail(server.store.newSession(me));

		FansActivity activity = Robolectric.buildActivity(FansActivity.class).setup().get();
		assertEquals("小红", MyFragmentTest.firstName(activity));
		final ListView list = (ListView) activity.findViewById(R.id.a_f_listview);
		// findViewById returns the first matching view in the list, here the cancel button in the
		// only fan's row.
		list.findViewById(R.id.cancel).performClick();

		MyFragmentTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.findFollow(fan.key, me.key) == null;
			}
		});
		// The data row count is the adapter's count minus header and footer views, because a
		// ListView with headers or footers counts them in its adapter.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
