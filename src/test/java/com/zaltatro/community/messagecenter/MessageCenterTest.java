/*
 * Tests the message centre inside MainActivity against the server prepared by MessageScene. The
 * scene supplies the logged-in user, another user, a reply event, and server calls made as any
 * user. Each test waits until both tabs show their empty views, runs one poll through
 * PollingScheduler, and then opens the message tab; after that the tab lists are expected to hold
 * the new items. Lists are read through the adapter inside the header wrapper. Rows are read by
 * position after the looper is advanced 100 ms. Button clicks are checked against the server
 * store, the device DAOs and toasts.
 */
package com.zaltatro.community.messagecenter;

import static com.zaltatro.community.messagecenter.MessageScene.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.MessageDao;
import com.zaltatro.community.db.dao.NoticeDao;
import com.zaltatro.community.db.entity.MessageEx;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.messagecenter.notify.PollingScheduler;
import com.zaltatro.community.preferences.RefreshTimePreferences;
import com.zaltatro.community.views.XListView;
import com.zaltatro.framework.player.MusicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Store;

/**
 * The message centre's two tabs, opened after a poll found the new items.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	private MessageScene scene;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		scene = new MessageScene();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		scene.close();
	}

	/** Once both tabs have shown what the device holds (nothing yet), a poll, then a tap on the message tab. */
	private void openMessages() throws Exception {
		await(() -> main.findViewById(R.id.rm_nothing).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.nt_nothing).getVisibility() == View.VISIBLE);
		new PollingScheduler(main).poll();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.message).performClick();
	}

	private static ListAdapter items(ListView list) {
		// Unwrapping the header adapter means counts and positions leave out the list's header and
		// footer rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row the list shows for the item at position. */
	private static View row(ListView list, int position) {
		// 100 ms of clock lets pending list updates and layout run before child views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child views are indexed from the first visible row, headers included, so the item
		// position is shifted by both. For example, with one header and the first visible position
		// at 0, item 1 is child 2.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	@Test
	public void messagesTabListsLikeAndReplyPlayingMarksReadDeleteRemoves() throws Exception {
		openMessages();
		final ListView list = (ListView) main.findViewById(R.id.rm_listview);
		await(() -> items(list).getCount() == 2);
		// newest first: the reply, then the like
		assertEquals(1, ((MessageEx) items(list).getItem(0)).getMsgType());
		assertEquals(0, ((MessageEx) items(list).getItem(1)).getMsgType());

		row(list, 0).findViewById(R.id.comment_voice).performClick();
		// read on the server and on the device
		await(() -> scene.reply.read
				&& ((MessageEx) MessageDao.getInstance().queryUserMessages(scene.me.key, -1, 5).get(0)).isRead());
		// The player's current path is the reply's voice key, so the click started playback of
		// that voice.
		assertEquals(scene.reply.replyVoiceKey, MusicUtils.getCurrentPath());

		// The row leaves the list only after the server marks the reply deleted, and the device
		// keeps one message.
		row(list, 0).findViewById(R.id.rm_delete).performClick();
		await(() -> scene.reply.deleted && items(list).getCount() == 1);
		assertEquals(1, MessageDao.getInstance().queryUserMessages(scene.me.key, -1, 5).size());
	}

	@Test
	public void noticesTabListsFollowRequestsAgreeFollowsIgnoreDropsClearEmpties() throws Exception {
		Store.User third = scene.server.store.addUser("13800000003", "");
		// A follow request from a third user, made on the server before the poll, adds a second
		// notice beside the scene's own.
		scene.callAs(third, "follow.follow_other", "from_user_key", third.key, "to_user_key", scene.me.key);
		openMessages();
		main.findViewById(R.id.nt_radiobtn).performClick();
		final ListView list = (ListView) main.findViewById(R.id.nt_listview);
		await(() -> items(list).getCount() == 2);
		// The store keeps notices in creation order, while the list shows newest first. So row 0
		// is the third user's request and row 1 is the other user's.
		final Store.Notice fromThird = scene.server.store.notices.get(1);
		final Store.Notice fromOther = scene.server.store.notices.get(0);

		row(list, 1).findViewById(R.id.agree).performClick();
		// Agreeing records answer 0 on the server and creates the follow from the other user to
		// me.
		await(() -> fromOther.answer == 0);
		assertNotNull(scene.server.store.findFollow(scene.other.key, scene.me.key));
		await(() -> "已同意".equals(((TextView) row(list, 1).findViewById(R.id.state_text)).getText().toString()));

		row(list, 0).findViewById(R.id.ignore).performClick();
		// Ignoring records answer 1 and changes the row's state text.
		await(() -> fromThird.answer == 1);
		await(() -> "已忽略".equals(((TextView) row(list, 0).findViewById(R.id.state_text)).getText().toString()));

		main.findViewById(R.id.nt_clear).performClick();
		// Clearing asks for confirmation first, and the OK button of the latest dialog confirms
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_ok).performClick();
		await(() -> items(list).getCount() == 0);
		// The clear also empties the notices stored on the device.
		assertEquals(0, NoticeDao.getInstance().queryPage(scene.me.key, -1, 8).size());
	}

	/** Answers the server refuses reach the user: an event already gone, a request answered elsewhere. */
	@Test
	public void goneEventCannotBeClearedAndAnsweredRequestHasExpired() throws Exception {
		openMessages();
		final ListView messages = (ListView) main.findViewById(R.id.rm_listview);
		await(() -> items(messages).getCount() == 2);
		// The event is deleted on the server first, so the delete tapped on the device is refused
		// and the refusal shows as a toast.
		scene.callAs(scene.me, "event.delete_user_event", "user_key", scene.me.key, "event_key", scene.reply.key);
		row(messages, 0).findViewById(R.id.rm_delete).performClick();
		await(() -> "服务端数据丢失，不能清除！".equals(ShadowToast.getTextOfLatestToast()));

		main.findViewById(R.id.nt_radiobtn).performClick();
		final ListView notices = (ListView) main.findViewById(R.id.nt_listview);
		await(() -> items(notices).getCount() == 1);
		// The request is answered on the server beforehand, so the tap agrees to a request that
		// has already been answered.
		scene.callAs(scene.me, "follow.agree_follow", "from_user_key", scene.other.key, "to_user_key", scene.me.key);
		row(notices, 0).findViewById(R.id.agree).performClick();
		await(() -> "该关注请求已过期".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A pull on the notices list stamps the notices' own refresh time. */
	@Test
	public void pullingNoticesStampsTheirRefreshTime() throws Exception {
		openMessages();
		main.findViewById(R.id.nt_radiobtn).performClick();
		final XListView notices = (XListView) main.findViewById(R.id.nt_listview);
		await(() -> items(notices).getCount() == 1);
		// The time is taken before the pull, so the stamped refresh time must be at least this
		// value.
		long pulled = System.currentTimeMillis();
		// startRefresh starts the list's pull, as if the user had dragged the list down.
		notices.startRefresh();
		await(() -> RefreshTimePreferences.getPreferences().getNtLastRefreshTime() >= pulled);
	}
}
