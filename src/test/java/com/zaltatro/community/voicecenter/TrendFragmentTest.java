package com.zaltatro.community.voicecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.fragment.LoginFragmentTest;
import com.zaltatro.community.views.XListView;
import com.zaltatro.community.voicecenter.voiceinfo.VoiceInfoFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

/** The trend feed; deleting one's own topic from it. */
@RunWith(RobolectricTestRunner.class)
public class TrendFragmentTest {

	private StandInServer server;
	private Store.User me;
	private Store.User friend;
	private MainActivity main;
	private XListView list;

	@Before
	public void setUp() throws Exception {
		// frames run as the test moves the clock: the discover tab beside this one animates without end
		ShadowChoreographer.setPaused(true);
		server = StandInServer.start();
		me = server.store.addUser("13800000001", "");
		me.nickname = "me";
		friend = server.store.addUser("13800000002", "");
		friend.nickname = "friend";
		server.store.addFollow(me.key, friend.key);
		User user = UserHolder.getCurrentUser();
		user.setUserId(me.key);
		user.setUserName(me.nickname);
		user.setEmail(server.store.newSession(me));
	}

	@After
	public void tearDown() {
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	private Store.Topic post(Store.User author, int minutesAgo) {
		Store.Topic topic = server.store.addTopic(author.key, "voice" + server.store.nextKey(), 10, "", 1);
		topic.createdAt = System.currentTimeMillis() - minutesAgo * 60000L;
		return topic;
	}

	private TrendFragment trend() {
		return LoginFragmentTest.shown(main, TrendFragment.class);
	}

	private TopicListAdapter openFeed() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.trend).performClick();
		await(() -> trend() != null);
		list = trend().listView;
		return trend().adapter;
	}

	/**
	 * Runs the main looper, its clock 50 ms a round, until the condition holds; the app's own threads
	 * work meanwhile. It gives up after 200 rounds and 30 s both, so a slow machine still gets the rounds.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		for (int i = 0; (i < 200 || System.currentTimeMillis() < end) && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(condition.call());
	}

	@Test
	public void feedShowsFollowedTopicsNewestFirstRefreshesAndLoadsAnotherPage() throws Exception {
		for (int i = 12; i >= 1; i--) {
			post(friend, i);
		}
		post(server.store.addUser("13800000003", ""), 0);
		final TopicListAdapter feed = openFeed();
		await(() -> feed.getCount() == 10);
		for (int i = 0; i < 10; i++) {
			assertEquals(server.store.topics.get(11 - i).key, feed.getTopic(i).getGlobalId());
			assertEquals("friend", feed.getTopic(i).getContent());
		}

		// the footer asks for the next page
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		rows.getView(rows.getCount() - 1, null, list).performClick();
		await(() -> feed.getCount() == 12);
		assertEquals(server.store.topics.get(0).key, feed.getTopic(11).getGlobalId());

		// pulling the list down refreshes it: a new topic comes on top
		Store.Topic fresh = post(friend, 0);
		list.startRefresh();
		await(() -> feed.getTopic(0).getGlobalId() == fresh.key);
	}

	@Test
	public void deletedOwnTopicLeavesServerAndFeed() throws Exception {
		post(friend, 2);
		final Store.Topic mine = post(me, 1);
		final TopicListAdapter feed = openFeed();
		// the own centre may have cached the own topic, and the feed shows its cache first: refresh it
		list.startRefresh();
		await(() -> feed.getCount() == 2);
		// the tab's first load (300 ms after it shows) and the refresh are over before the topic is
		// opened, so neither lays the list out again from the database after the delete
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		for (int i = 0; i < 3; i++) {
			shadowOf(trend().workerHandler.getLooper()).idle();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(mine.key, feed.getTopic(0).getGlobalId());

		// a frame lays the rows out, then the own topic is tapped
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent open;
		do {
			// past the own centre's first-visit guide
			open = shadowOf(main).getNextStartedActivity();
		} while (!VoiceInfoFragmentActivity.class.getName().equals(open.getComponent().getClassName()));
		final VoiceInfoFragmentActivity page = Robolectric.buildActivity(VoiceInfoFragmentActivity.class, open)
				.setup().get();
		await(() -> page.findViewById(R.id.common_title_imgbtn).isEnabled());
		page.findViewById(R.id.common_title_imgbtn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_click).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_ok).performClick();
		await(() -> page.isFinishing() && feed.getCount() == 1);
		assertNull(server.store.findTopic(mine.key));
	}
}
