/*
 * Opens VoiceInfoFragmentActivity for a topic in a StandInServer store and drives the comment bar,
 * the comment rows and the long-click dialog. It then checks both the server's replies and events
 * and what the page lists and counts. open waits until the topic, its comments and the reply
 * counts have loaded, so later checks see only what the test itself caused. setUp clears the
 * comment send queue and app storage, gives the current user a session and makes the shared Mic
 * the audio source. tearDown releases the Mic's latch and stops the server.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zaltatro.community.mycenter.MyFragmentTest.waitFor;
import static com.zaltatro.community.record.ui.RecordFragmentActivityTest.md5;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.CommentDao;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.record.ui.RecordFragmentActivityTest;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.StorageDirs;
import com.zaltatro.community.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import standin.Store;

/** Commenting on a topic by text or voice, and replying to a comment; deleting one's own, marking one handled. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private Store.User me;
	private Store.User friend;
	/**
	 * Feeds audio to the app's recorder: setUp makes it ShadowAudioRecord's source, and press
	 * drives the record button.
	 */
	private final RecordFragmentActivityTest.Mic mic = new RecordFragmentActivityTest.Mic();

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// one send queue per app process, and here one process per test
		ReflectionHelpers.setStaticField(CommentSendManager.class, "instance", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage reports 100000 total, free and available blocks through StatFs.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Deleting the app directory and recreating the storage dirs removes files an earlier test
		// wrote there.
		FileUtils.deleteRecursively(StoragePaths.appDir);
		StorageDirs.createStorageDirs();
		ShadowAudioRecord.setSource(mic);
		me = server.store.addUser("13800000001", "");
		me.nickname = "me";
		friend = server.store.addUser("13800000002", "");
		friend.nickname = "friend";
		User user = UserHolder.getCurrentUser();
		user.setUserId(me.key);
		user.setUserName(me.nickname);
		user.setEmail(server.store.newSession(me));
	}

	@After
	public void tearDown() {
		// Counting down the hold latch releases any recording thread still waiting on the Mic
		// before the server stops.
		mic.hold.countDown();
		StandInServer.stop();
		UserHolder.getCurrentUser().reset();
	}

	@Test
	public void textCommentIsListedAndCounted() throws Exception {
		Store.Topic topic = server.store.addTopic(friend.key, "voice1", 5, "", 1);
		final VoiceInfoFragmentActivity page = open(topic);

		// The sent text has a newline; the server stores it, and the row shows it, with a space in
		// its place.
		sendText(page, "说得好\n真好");
		// the sender sets the reply key on the listed comment itself before its broadcast counts it
		waitFor(() -> page.commentAdapter.getCount() == 1 && "回复 1".equals(text(page.headerRoot, R.id.private_reply_num)));

		Store.Reply reply = server.store.replies.get(0);
		assertEquals("说得好 真好", reply.text);
		assertEquals(me.key, reply.userKey);
		// A listed comment keeps the server's reply key in userId.
		assertEquals(reply.key, comment(page, 0).getUserId());
		assertEquals("说得好 真好", text(row(page, 0), R.id.comment_item_text));
		// text goes by the input bar's keyboard mode; the bar offers no second text button
		assertEquals(View.GONE, page.findViewById(R.id.comment_text_btn).getVisibility());
	}

	/** A second comment sent while the first is still on its way: both are sent and kept as sent. */
	@Test
	public void secondCommentWhileTheFirstIsOnItsWay() throws Exception {
		final Store.Topic topic = server.store.addTopic(friend.key, "voice1", 5, "", 1);
		VoiceInfoFragmentActivity page = open(topic);

		// the server answers nothing until both are sent
		synchronized (server.store) {
			sendText(page, "一");
			sendText(page, "二");
		}
		// Both replies reach the server, and CommentDao then holds no comment for the topic.
		waitFor(() -> server.store.replies.size() == 2
				&& CommentDao.getInstance().queryTopicComments(topic.key).isEmpty());
		// Replies keep the order they were sent in.
		assertEquals("一", server.store.replies.get(0).text);
	}

	@Test
	public void voiceCommentIsRecordedUploadedAndListed() throws Exception {
		Store.Topic topic = server.store.addTopic(friend.key, "voice1", 5, "", 1);
		final VoiceInfoFragmentActivity page = open(topic);

		// The Mic records through the record button. The comment is listed first and gets its
		// server key in userId once the upload and send are done.
		mic.press(page.findViewById(R.id.record_btn), 32768);
		waitFor(() -> page.commentAdapter.getCount() == 1 && comment(page, 0).getUserId() != 0);

		Store.Reply reply = server.store.replies.get(0);
		assertEquals(4, reply.voiceLength);
		assertEquals("", reply.text);
		// The reply names its voice by the MD5 of the bytes the server stored under that name.
		assertEquals(md5(server.store.files.get(reply.voiceHash)), reply.voiceHash);
		// the page opened again lists it from the server, with its voice
		final VoiceInfoFragmentActivity again = open(topic);
		waitFor(() -> again.commentAdapter.getCount() == 1);
		// Loaded from the server, the comment carries the voice hash as its content.
		assertEquals(reply.voiceHash, comment(again, 0).getContent());
		assertEquals(4, comment(again, 0).getAuditState());
	}

	@Test
	public void replyToAComment() throws Exception {
		Store.Topic topic = server.store.addTopic(me.key, "voice1", 5, "", 1);
		Store.Reply theirs = addReply(topic, friend, "好听");
		final VoiceInfoFragmentActivity page = open(topic);
		waitFor(() -> page.commentAdapter.getCount() == 1);

		// The row's comment button makes the next text a reply to that comment.
		row(page, 0).findViewById(R.id.comment_item_comment_btn).performClick();
		sendText(page, "谢谢");
		waitFor(() -> server.store.replies.size() == 2 && comment(page, 0).getUserId() != 0);

		Store.Reply mine = server.store.replies.get(1);
		// The reply points at both the comment and its author.
		assertEquals(theirs.key, mine.replyToKey);
		assertEquals(friend.key, mine.replyToUserKey);
		assertEquals("me 回复  friend", text(row(page, 0), R.id.comment_item_title_text));
		// The newest server event tells the friend of the reply, with type reply_reply.
		Store.Event told = server.store.events.get(server.store.events.size() - 1);
		assertEquals(friend.key, told.userKey);
		assertEquals("reply_reply", told.type);
	}

	@Test
	public void deletingOwnCommentRemovesIt() throws Exception {
		Store.Topic topic = server.store.addTopic(friend.key, "voice1", 5, "", 1);
		addReply(topic, me, "再见");
		final VoiceInfoFragmentActivity page = open(topic);
		waitFor(() -> page.commentAdapter.getCount() == 1);

		// The long-click listener is called directly with position 1 and id 1, and the
		// confirmation dialog's OK deletes the comment.
		page.commentList.getOnItemLongClickListener().onItemLongClick(page.commentList, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_ok).performClick();
		waitFor(() -> page.commentAdapter.getCount() == 0);

		assertTrue(server.store.replies.isEmpty());
		// addReply raised the count to 1; the delete brings it back to 0, and the header shows the
		// same.
		assertEquals(0, topic.replyCount);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("回复 0", text(page.headerRoot, R.id.private_reply_num));
	}

	/** The topic's author hearing a voice reply marks it handled: the new-reply badge goes. */
	@Test
	public void heardReplyIsMarkedHandled() throws Exception {
		Store.Topic topic = server.store.addTopic(me.key, "voice1", 5, "", 1);
		Store.Reply theirs = addReply(topic, friend, "");
		final VoiceInfoFragmentActivity page = open(topic);
		waitFor(() -> page.commentAdapter.getCount() == 1);
		// The new-reply badge shows while the friend's reply is unheard.
		final View badge = page.headerRoot.findViewById(R.id.new_reply_num);
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Tapping the voice view plays the reply, which marks it read on the server and hides the
		// badge.
		row(page, 0).findViewById(R.id.comment_item_voiceview).performClick();
		waitFor(() -> badge.getVisibility() == View.GONE);

		assertTrue(theirs.read);
	}

	@Test
	public void emptyTextCommentIsRefused() throws Exception {
		VoiceInfoFragmentActivity page = open(server.store.addTopic(friend.key, "voice1", 5, "", 1));

		// Text of only spaces and a newline counts as empty.
		sendText(page, "  \n ");
		idle();

		assertEquals(app.getString(R.string.comment_text_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, page.commentAdapter.getCount());
		assertTrue(server.store.replies.isEmpty());
	}

	/** A comment on a topic deleted meanwhile: the page says so and offers to send it again. */
	@Test
	public void commentOnDeletedTopicIsMarkedFailed() throws Exception {
		Store.Topic topic = server.store.addTopic(friend.key, "voice1", 5, "", 1);
		final VoiceInfoFragmentActivity page = open(topic);
		// The topic is removed from the store after the page has loaded it, so the send meets a
		// missing topic.
		server.store.topics.remove(topic);

		sendText(page, "还在吗");
		// Waits for the listed comment's top field to be 2, the value it has once the send is
		// refused, before the toast and the resend label are read.
		waitFor(() -> page.commentAdapter.getCount() == 1 && comment(page, 0).getTop() == 2);

		assertEquals("你所回复的消息已经删除", ShadowToast.getTextOfLatestToast());
		assertEquals("点击重发", text(row(page, 0), R.id.comment_item_time_text));
	}

	/** The topic page as the feed opens it, once the topic, its comments and its counts are loaded. */
	private VoiceInfoFragmentActivity open(Store.Topic posted) throws Exception {
		// The page gets a Topic built from the stored one: its key as globalId and the author key
		// in the timestamp field.
		Topic topic = new Topic();
		topic.setGlobalId(posted.key);
		topic.setTimeStamp(posted.userKey);
		Intent intent = new Intent(app, VoiceInfoFragmentActivity.class).putExtra("topic_key", (Parcelable) topic);
		final VoiceInfoFragmentActivity page = Robolectric.buildActivity(VoiceInfoFragmentActivity.class, intent)
				.setup().get();
		// The header's reply count text; for example, after one addReply it reads "回复 1".
		final String count = "回复 " + posted.replyCount;
		// the counts have loaded (replyStats), so a late load can't overwrite a count the test makes
		waitFor(() -> page.findViewById(R.id.comment_footer_layout).getVisibility() == View.VISIBLE
				&& page.replyStats != null && count.equals(text(page.headerRoot, R.id.private_reply_num)));
		return page;
	}

	private Store.Reply addReply(Store.Topic topic, Store.User from, String text) {
		Store.Reply reply = new Store.Reply();
		// Each reply takes a fresh key from the store and adds one to the topic's replyCount.
		reply.key = server.store.nextKey();
		reply.topicKey = topic.key;
		reply.userKey = from.key;
		// The voice hash is String.hashCode of the text in decimal, not an MD5 of any stored file.
		reply.voiceHash = text.hashCode() + "";
		reply.text = text;
		reply.createdAt = System.currentTimeMillis();
		server.store.replies.add(reply);
		topic.replyCount++;
		return reply;
	}

	/** Types the text in the comment bar's text mode and sends it. */
	private static void sendText(VoiceInfoFragmentActivity page, String text) {
		// Each call switches to keyboard mode first, so it works whatever mode the bar was left
		// in.
		page.findViewById(R.id.mode_keyboard_btn).performClick();
		((EditText) page.findViewById(R.id.record_edittext)).setText(text);
		page.findViewById(R.id.record_send_btn).performClick();
	}

	private static Comment comment(VoiceInfoFragmentActivity page, int position) {
		return (Comment) page.commentAdapter.getItem(position);
	}

	/** The comment list's row at that position, as the adapter draws it. */
	private static View row(VoiceInfoFragmentActivity page, int position) {
		// A null convertView makes the adapter build a fresh row that reflects the comment's
		// current state.
		return page.commentAdapter.getView(position, null, page.commentList);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
