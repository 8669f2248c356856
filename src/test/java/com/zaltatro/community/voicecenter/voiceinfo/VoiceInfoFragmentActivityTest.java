/*
 * Drives the topic page VoiceInfoFragmentActivity against a StandInServer whose store each test
 * fills with users, topics, likes and replies, then checks the page's header views and what
 * reached the store. setUp signs in `me` with a fresh session, and tearDown stops the server and
 * resets the current user, so each test starts signed in and leaves no one signed in. open and
 * pickSticker are the shared steps: open starts the page from an intent carrying a Topic and waits
 * for it to load, and pickSticker taps one sticker in the like popup. Results appear only after
 * the calls that cause them return, so checks wait through await from TrendFragmentTest.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.voicecenter.TrendFragmentTest.await;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.GoodDao;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.voicecenter.resources.CommentLike;
import com.zaltatro.community.voicecenter.resources.ResourceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;
import standin.Store;

/** A topic's page; liking it with a sticker and taking the like back; reporting it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInfoFragmentActivityTest {

	/**
	 * Started anew in setUp; its store is both the data the page loads and the place the tests
	 * look for what the page sent.
	 */
	private StandInServer server;
	private Store.User me;
	private Store.User friend;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// Only me signs in; friend is the author of the other users' topics and of the seeded like
		// and reply.
		me = server.store.addUser("13800000001", "");
		me.nickname = "me";
		friend = server.store.addUser("13800000002", "");
		// The app's current user becomes me: the user id is me's store key and the email field
		// holds the token newSession returns, so the page's requests run under me's session.
		User user = UserHolder.getCurrentUser();
		user.setUserId(me.key);
		user.setUserName(me.nickname);
		user.setEmail(server.store.newSession(me));
	}

	@After
	public void tearDown() {
		// The current user is reset after the server stops so that no signed-in state carries into
		// the next test.
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	/** The page as the feed opens it, once the topic is loaded. */
	private VoiceInfoFragmentActivity open(Store.Topic posted) throws Exception {
		Topic topic = new Topic();
		topic.setGlobalId(posted.key);
		// The time stamp field is filled with the author's store key, and the page receives the
		// topic as the parcelable under topic_key.
		topic.setTimeStamp(posted.userKey);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceInfoFragmentActivity.class)
				.putExtra("topic_key", (Parcelable) topic);
		final VoiceInfoFragmentActivity page = Robolectric.buildActivity(VoiceInfoFragmentActivity.class, intent)
				.setup().get();
		// The title's image button becoming enabled is taken as the sign that the topic has
		// loaded; each test that uses open reads the header only after this.
		await(() -> page.findViewById(R.id.common_title_imgbtn).isEnabled());
		return page;
	}

	private static String text(VoiceInfoFragmentActivity page, int id) {
		// Header fields are looked up under headerRoot rather than in the activity's content view.
		return ((TextView) page.headerRoot.findViewById(id)).getText().toString();
	}

	@Test
	public void ownTopicShowsItselfItsLikesAndCommentCount() throws Exception {
		Store.Topic posted = server.store.addTopic(me.key, "voice1", 12, "", 1);
		Store.Like like = new Store.Like();
		like.key = server.store.nextKey();
		like.topicKey = posted.key;
		like.userKey = friend.key;
		like.likeType = "3";
		server.store.likes.add(like);
		Store.Reply reply = new Store.Reply();
		reply.key = server.store.nextKey();
		reply.topicKey = posted.key;
		reply.userKey = friend.key;
		reply.text = "好听";
		server.store.replies.add(reply);
		// The topic carries its one reply both as a row in replies and as replyCount.
		posted.replyCount = 1;

		final VoiceInfoFragmentActivity page = open(posted);
		assertEquals("me", text(page, R.id.text_username));
		// The like count is right as soon as open returns, while the likes grid and the reply
		// label fill later, hence the separate wait below.
		assertEquals("快评 1", text(page, R.id.fast_like_count));
		final GridView likes = (GridView) page.headerRoot.findViewById(R.id.gv_line_like);
		await(() -> likes.getAdapter().getCount() == 1 && "回复 1".equals(text(page, R.id.private_reply_num)));
		// The grid item carries the liker's key in commentId and the like type in avatarUrl: with
		// one like of type 3 by friend, item 0 has friend.key and 3.
		CommentLike shown = (CommentLike) likes.getAdapter().getItem(0);
		assertEquals(friend.key, shown.getCommentId());
		assertEquals("3", shown.getAvatarUrl());
	}

	/** Picks the sticker at position from the popup the like button opens. */
	private static String pickSticker(VoiceInfoFragmentActivity page, int position) {
		// Tapping the like layout opens the sticker popup, and the application's latest popup
		// window is taken to be that one.
		page.headerRoot.findViewById(R.id.ll_layout_like).performClick();
		GridView stickers = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popup_gv_icon);
		stickers.performItemClick(null, position, position);
		// The tapped sticker's resource type is returned because the server should store it as the
		// like's type.
		return ((ResourceInfo) stickers.getAdapter().getItem(position)).getType();
	}

	@Test
	public void likeWithAStickerThenTakeItBack() throws Exception {
		final Store.Topic posted = server.store.addTopic(friend.key, "voice2", 8, "", 1);
		final VoiceInfoFragmentActivity page = open(posted);
		assertEquals("快评 0", text(page, R.id.fast_like_count));

		String sticker = pickSticker(page, 1);
		// The like is sent after the tap returns, so the test waits until the store holds a like
		// by me on this topic.
		await(() -> server.store.findLike(posted.key, me.key) != null);
		assertEquals(sticker, server.store.findLike(posted.key, me.key).likeType);
		assertEquals("快评 1", text(page, R.id.fast_like_count));

		// the same sticker again takes the like back
		pickSticker(page, 1);
		await(() -> server.store.findLike(posted.key, me.key) == null);
		assertEquals("快评 0", text(page, R.id.fast_like_count));
	}

	/** With the server gone the like is kept on the phone, to be sent later. */
	@Test
	public void likeWithoutServerIsKeptLocally() throws Exception {
		final Store.Topic posted = server.store.addTopic(friend.key, "voice4", 8, "", 1);
		VoiceInfoFragmentActivity page = open(posted);
		// The server stops only after the page has loaded, so the topic shows but the like cannot
		// reach the server.
		StandInServer.stop();
		pickSticker(page, 0);
		// A GoodDao row for me and this topic shows the like was kept on the device, and the count
		// still goes to 1.
		await(() -> GoodDao.getInstance().queryGood(me.key, posted.key) != null);
		assertEquals("快评 1", text(page, R.id.fast_like_count));
	}

	/** A topic deleted meanwhile: the page says so and the lists drop it. */
	@Test
	public void deletedTopicIsShownAsGoneAndDropped() throws Exception {
		Store.Topic posted = server.store.addTopic(friend.key, "voice5", 8, "", 1);
		// The topic is removed from the store before the page opens, so loading it finds nothing.
		server.store.topics.remove(posted);
		Topic topic = new Topic();
		topic.setGlobalId(posted.key);
		topic.setTimeStamp(posted.userKey);
		final VoiceInfoFragmentActivity page = Robolectric.buildActivity(VoiceInfoFragmentActivity.class,
				new Intent().putExtra("topic_key", (Parcelable) topic)).setup().get();
		final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Both the not-exist layout and at least one broadcast are awaited, since both come after
		// setup returns.
		await(() -> page.findViewById(R.id.topic_not_exist_layout).getVisibility() == View.VISIBLE
				&& !sent.isEmpty());
		Intent dropped = sent.get(0);
		assertEquals("com.zaltatro.community.delete_topic", dropped.getAction());
		// The broadcast carries the topic key as a long under topicid; 0 is only the default
		// getLongExtra returns when the extra is absent.
		assertEquals(posted.key, dropped.getLongExtra("topicid", 0));
	}

	/** From another's topic page the menu opens the report; an empty report is refused there. */
	@Test
	public void reportFromTheTopicPageEmptyIsRefused() throws Exception {
		VoiceInfoFragmentActivity page = open(server.store.addTopic(friend.key, "voice3", 5, "", 1));
		// On a topic by another user, the title button opens a popup whose btn_click starts the
		// report screen.
		page.findViewById(R.id.common_title_imgbtn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_click).performClick();
		// The report activity is built from the intent the topic page started, so it gets the same
		// extras the page gave it.
		final ReportFragmentActivity report = Robolectric
				.buildActivity(ReportFragmentActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		EditText text = (EditText) report.findViewById(R.id.suggestion_message);
		((EditText) report.findViewById(R.id.connect_way)).setText("13800000001");

		// Text of only spaces counts as empty: the toast appears and nothing is sent, as the
		// single feedback checked below shows.
		text.setText("   ");
		report.findViewById(R.id.common_title_btn).performClick();
		assertEquals("您还未输入举报内容哦!", ShadowToast.getTextOfLatestToast());

		text.setText("不良内容");
		report.findViewById(R.id.common_title_btn).performClick();
		await(() -> report.isFinishing());
		assertEquals("举报成功，感谢您的支持!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.feedbacks.size());
		// Each feedback row holds the sender's key as a string, then the contact given, then the
		// report text.
		assertArrayEquals(new String[] {String.valueOf(me.key), "13800000001", "不良内容"},
				server.store.feedbacks.get(0));
	}
}
