/*
 * Drives the latest-talk screen against StandInServer. Each test seeds topics in the server's
 * store, builds the activity, and waits until the adapter's global ids match the expected order.
 * setUp creates a user on the server and copies its key and session into the current user.
 * tearDown stops the server and resets that user, so no login carries into the next test. The
 * filter helper opens the title button's popup and clicks one of its entries. The same-city filter
 * depends on a simulated location that the configured geocoder shadow turns into a city.
 */
package com.zaltatro.community.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.voicecenter.TrendFragmentTest.await;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.zaltatro.community.R;
import com.zaltatro.community.app.LocationFixTest;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.framework.location.BaiduLocationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import standin.Store;

/** The latest talk, newest first, and its filters: male, female, same city as the location fix. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationFixTest.HostGeocoder.class)
public class LatestTalkFragmentActivityTest {

	private StandInServer server;
	private LatestTalkFragmentActivity latest;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// one location client per app process, and here one process per test
		ReflectionHelpers.setStaticField(BaiduLocationHelper.class, "instance", null);
		Store.User me = server.store.addUser("13800000001", "");
		User user = UserHolder.getCurrentUser();
		user.setUserId(me.key);
		user.setEmail(server.store.newSession(me));
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	/**
	 * Each author gets a distinct phone number from nextKey. Topics posted later appear earlier in
	 * the list, so the call order here is the reverse of the expected display order.
	 */
	private long post(String sex, String city) {
		Store.User author = server.store.addUser("1390000" + server.store.nextKey(), "");
		author.sex = sex;
		Store.Topic topic = server.store.addTopic(author.key, "voice" + author.key, 10, "", 1);
		topic.city = city;
		return topic.key;
	}

	/**
	 * Collects the global ids of the adapter's rows in display order, so they can be compared with
	 * the topic keys.
	 */
	private List<Long> shown() {
		List<Long> keys = new ArrayList<Long>();
		for (int i = 0; i < latest.adapter.getCount(); i++) {
			keys.add(latest.adapter.getTopic(i).getGlobalId());
		}
		return keys;
	}

	/**
	 * Takes two clicks: the title button opens a popup, and the entry with the given id is clicked
	 * inside the latest popup window.
	 */
	private void filter(int id) {
		latest.findViewById(R.id.common_title_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
	}

	@Test
	public void latestTalkIsNewestFirstAndEachFilterNarrowsIt() throws Exception {
		// Sex and city are mixed so that each filter keeps a different pair: male keeps c and a,
		// female keeps d and b, and Shenzhen keeps d and a.
		long a = post("m", "深圳市");
		long b = post("f", "北京市");
		long c = post("m", "北京市");
		long d = post("f", "深圳市");
		latest = Robolectric.buildActivity(LatestTalkFragmentActivity.class).setup().get();
		await(() -> shown().equals(Arrays.asList(d, c, b, a)));

		filter(R.id.male_talk_filter);
		await(() -> shown().equals(Arrays.asList(c, a)));
		filter(R.id.female_talk_filter);
		await(() -> shown().equals(Arrays.asList(d, b)));

		// the host's location service and geocoder place the phone in Shenzhen
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.06);
		fix.setTime(System.currentTimeMillis());
		// The location reading goes to the location listeners. The activity then has to show only
		// the Shenzhen topics and record 深圳市 as its city.
		shadowOf((LocationManager) latest.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		filter(R.id.roundlocal_talk_filter);
		await(() -> shown().equals(Arrays.asList(d, a)));
		assertEquals("深圳市", latest.city);

		// Going back to the latest filter shows all four topics again.
		filter(R.id.latest_talk_filter);
		await(() -> shown().size() == 4);
	}

	@Test
	public void loadMoreAppendsTheOlderTopics() throws Exception {
		List<Long> keys = new ArrayList<Long>();
		// Each new post is put at the head of keys, so keys ends up newest first, matching the
		// list.
		for (int i = 0; i < 12; i++) {
			keys.add(0, post("m", "深圳市"));
		}
		latest = Robolectric.buildActivity(LatestTalkFragmentActivity.class).setup().get();
		// The first page holds the ten newest of the twelve.
		await(() -> shown().equals(keys.subList(0, 10)));
		HeaderViewListAdapter rows = (HeaderViewListAdapter) latest.listView.getAdapter();
		// The load-more footer is the last row of the header-wrapped adapter. Clicking it should
		// append the two oldest topics.
		View footer = rows.getView(rows.getCount() - 1, null, latest.listView);
		footer.performClick();
		await(() -> shown().equals(keys));
	}

	/** A next page that can't be had ends the footer's loading, so it can be asked for again. */
	@Test
	public void failedLoadMoreEndsTheFootersLoading() throws Exception {
		for (int i = 0; i < 10; i++) {
			post("m", "深圳市");
		}
		latest = Robolectric.buildActivity(LatestTalkFragmentActivity.class).setup().get();
		await(() -> shown().size() == 10);
		// Stopping the server before the footer click makes the next-page request fail.
		StandInServer.stop();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) latest.listView.getAdapter();
		rows.getView(rows.getCount() - 1, null, latest.listView).performClick();
		// The click sets the loading flag at once, before any response arrives.
		assertTrue(latest.listView.isLoading());
		// Both the failure toast and a cleared loading flag are required. The cleared flag is what
		// lets the footer be clicked again.
		await(() -> "加载失败!".equals(ShadowToast.getTextOfLatestToast()) && !latest.listView.isLoading());
	}
}
