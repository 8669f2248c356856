/*
 * Binds a list of Notice rows and runs friend-request actions for them in the background. getView
 * fills each row from the notice's type and status and wires the agree, ignore, follow and avatar
 * listeners; those listeners mark the row's position in pendingRequests, queue a FriendRequestTask
 * on executor and switch the row to a spinner. Each task calls MessageApi, updates its captured
 * notice's status, removes the mark and posts a message, which onMessage turns into a toast and
 * notifyDataSetChanged on the handler's thread. pendingRequests is shared between the UI thread
 * and worker threads, so it is wrapped in a synchronized map.
 */
package com.zaltatro.community.messagecenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Notice;
import com.zaltatro.community.messagecenter.notify.MessageApi;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.framework.component.base.RequestException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NoticeAdapter extends ListAdapter2 {

	/**
	 * One friend-request action for one row, run on executor. It copies the notice at
	 * construction, so it updates that notice even if the list changes later; the first three
	 * values go to MessageApi.sendFollowAction unchanged, in the order the listener passed them.
	 */
	class FriendRequestTask implements Serializable, Runnable {
		private long userId = -1;
		private long noticeId = -1;
		private long token = -1;
		private int action = 0;
		/**
		 * Row index used as the key in pendingRequests; an int, it is boxed to Integer on remove,
		 * so it matches the keys the listeners put.
		 */
		private int position = -1;
		private Notice notice = null;

		public FriendRequestTask(long userId, long noticeId, long token, int action, int position) {
			this.userId = userId;
			this.noticeId = noticeId;
			this.token = token;
			this.action = action;
			this.position = position;
			this.notice = (Notice) notices.get(position);
		}

		@Override
		public void run() {
			try {
				// The pending mark is removed once the request finishes, whether it succeeds or
				// throws.
				MessageApi.FollowResponse followAPIResult = messageApi.sendFollowAction(
						userId, noticeId, token, action);
				Message result = new Message();
				// arg1 carries the action so onMessage can pick the message to show.
				result.arg1 = action;
				// A followed result sets the notice's status to the action, which getView then
				// shows; a new follow only redraws, an existing one also shows a toast, and a
				// refused one reports the request as expired.
				if (followAPIResult.isFollowed()) {
					followAPIResult.applyFollow();
					Notice n = notice;
					n.setStatus(action);
					if (followAPIResult.isNewFollow()) {
						result.what = msgRefresh;						
					} else {
						result.what = msgFollowResult;
					}
				} else {
					result.what = msgExpired;
				}
				// The mark is removed before posting, so the redraw that follows no longer shows
				// the spinner for this row.
				pendingRequests.remove(position);
				postMessage(result);
			} catch (RequestException e) {
				pendingRequests.remove(position);
				postEmptyMessage(msgNetworkError);
				e.printStackTrace();
			}
		}
	}

	List notices = null;
	Context context3 = null;
	private ImageLoader imageLoader = null;
	/**
	 * The list's parent view, captured when a row is inflated; ImageLoadCallback searches it by
	 * tag.
	 */
	ViewGroup listView = null;
	private MessageApi messageApi = null;
	ThreadPoolExecutor executor = null;
	/**
	 * Maps row position to a state value; shared by the UI thread and worker threads, hence the
	 * synchronized wrapper.
	 */
	Map pendingRequests = null;
	Bitmap defaultAvatar = null;
	
	/**
	 * msgRefresh, statePending and msgUpdate share one value, so a state stored in pendingRequests
	 * and a refresh message use the same number, and onMessage handles msgUpdate as a refresh.
	 */
	private final int msgRefresh = 0x10001;
	private final int statePending = 0x10001;
	private final int msgUpdate = 0x10001;
	private final int msgNetworkError = 0x10002;
	private final int msgFollowResult = 0x10003;
	private final int msgExpired = 0x10004;

	private View.OnClickListener agreeListener = new AgreeClickListener(this);

	private View.OnClickListener ignoreListener = new IgnoreClickListener(this);

	private View.OnClickListener followListener = new FollowClickListener(this);
	
	private View.OnClickListener avatarListener = new AvatarClickListener(this);

	public NoticeAdapter(final Context context) {
		super(context);
		context3 = context;
		notices = new ArrayList();
		imageLoader = new ImageLoader();
		messageApi = new MessageApi(context);
		pendingRequests = Collections.synchronizedMap(new HashMap());
		// Two threads run before tasks queue. With 3 tasks queued, up to 3 more threads start.
		// Past 5 running and 3 queued, the oldest queued task is dropped without running, and its
		// pending mark with it.
		executor = new ThreadPoolExecutor(2, 5, 3, TimeUnit.SECONDS,
				new ArrayBlockingQueue(3),
				new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
						if (!e.isShutdown()) {
							Runnable oldest = e.getQueue().poll();
							if (oldest instanceof FriendRequestTask) {
								pendingRequests.remove(((FriendRequestTask) oldest).position);
								// The refresh redraws the dropped task's row without its spinner.
								postEmptyMessage(msgRefresh);
							}
							// The incoming task is then retried, now that a queue slot is free.
							e.execute(r);
						}
					}
				});
		// Decoded once and reused for every row with no avatar or a failed load.
		defaultAvatar = BitmapFactory.decodeResource(context3.getResources(), R.drawable.icon_user_default);
	}

	public void replaceNotices(List list) {
		notices.clear();
		notices.addAll(list);
		this.notifyDataSetChanged();
	}

	public int getPendingCount() {
		return pendingRequests.size();
	}

	/**
	 * Clears only the marks; tasks already queued or running still finish and post their messages.
	 */
	public void clearPending() {
		pendingRequests.clear();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(final int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			listView = parent;
			convertView = View.inflate(context3, R.layout.message_nt_item, null);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.user_head);
			holder.contentText = (TextView) convertView.findViewById(R.id.user_name_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.ignoreButton = (Button) convertView.findViewById(R.id.ignore);
			holder.agreeButton = (Button) convertView.findViewById(R.id.agree);
			holder.stateText = (TextView) convertView.findViewById(R.id.state_text);
			holder.avatarContainer = (ViewGroup) convertView.findViewById(R.id.user_head_onclick);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_btn);
			holder.stateLeftView = convertView.findViewById(R.id.state_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Rebinding updates the position stored in the holder, which the click listeners read
			// through the view tag.
			holder.position = position;
			final Notice notice = (Notice) notices.get(position);
			// The displayed age comes from the expire time, not the create time.
			final Date noticeDate = new Date(notice.getExpireTime());
			holder.timeText.setText(TimeFormatUtils.formatTimeAgo(context3,
					noticeDate, new Date()));

			// One create time value colors the sender name red; all others use dark grey.
			if (notice.getCreateTime() == 10000) {
				holder.contentText.setText(Html.fromHtml("<font color='"
						+ "#FF0000" + "'>"
						+ notice.getSenderName() + "</font> " + "<font color='"
						+ "#828282" + "'>"
						+ notice.getContent()
						+ "</font>"));
			} else {
				holder.contentText.setText(Html.fromHtml("<font color='"
						+ "#272727" + "'>"
						+ notice.getSenderName() + "</font> " + "<font color='"
						+ "#828282" + "'>"
						+ notice.getContent()
						+ "</font>"));
			}

			// Type 0 rows hide all action views, type 1 rows are friend requests laid out by
			// status, and any other type leaves the avatar as the recycled view had it.
			boolean showPortrait = true;
			holder.avatarContainer.setTag(holder);
			holder.avatarContainer.setOnClickListener(avatarListener);
			
			if (notice.getNoticeType() == 0) {
				holder.agreeButton.setVisibility(8);
				holder.ignoreButton.setVisibility(8);
				holder.stateText.setVisibility(8);
			} else if (notice.getNoticeType() == 1){
				if (notice.getStatus() == 0) { // 已同意，可关注对方
					holder.agreeButton.setVisibility(0);
					holder.ignoreButton.setVisibility(8);
					holder.stateText.setVisibility(0);
					holder.stateLeftView.setVisibility(0);
					holder.stateText.setText("已同意");
					holder.agreeButton.setTag(holder);
					holder.agreeButton.setText("关注对方");
					holder.agreeButton.setOnClickListener(followListener);
				} else if (notice.getStatus() == 1) { // 已忽略
					holder.agreeButton.setVisibility(8);
					holder.ignoreButton.setVisibility(8);
					holder.stateText.setVisibility(0);
					holder.stateLeftView.setVisibility(8);
					holder.stateText.setText("已忽略");
				} else if (notice.getStatus() == 2) { // 已同意
					holder.agreeButton.setVisibility(8);
					holder.ignoreButton.setVisibility(8);
					holder.stateText.setVisibility(0);
					holder.stateLeftView.setVisibility(8);
					holder.stateText.setText("已同意");
				} else { // 未处理
					holder.agreeButton.setVisibility(0);
					holder.ignoreButton.setVisibility(0);
					holder.stateText.setVisibility(8);
					holder.ignoreButton.setTag(holder);
					holder.ignoreButton.setOnClickListener(ignoreListener);
					holder.agreeButton.setText("同意");
					holder.agreeButton.setTag(holder);
					holder.agreeButton.setOnClickListener(agreeListener);
				}
			} else {
				showPortrait = false;
			}

			if (showPortrait) {
				String avatarKey = notice.getExtra();
				if (avatarKey != null && !avatarKey.equals("")) {
					int width = context3.getResources().getDimensionPixelSize(R.dimen.message_userhead_width);
					String imageKey = ImageUrlUtils.getTopicImageUrl(avatarKey);
					String imageUrl = toAvatarUrl(avatarKey);
					// Appending the position keeps keys distinct for the same avatar in different
					// rows: URL "u" at position 3 gives "u3".
					String localKey = imageUrl + position;
					holder.avatarView.setTag(localKey);
					Bitmap bitmap = imageLoader.loadBitmap(context3, localKey, imageUrl, imageKey, new ImageLoadCallback(this), width, width);
					// A non-null result is shown at once with a fade; null shows the default
					// avatar until the callback, if it fires, replaces it.
					if (bitmap == null) {
						holder.avatarView.setImageBitmap(defaultAvatar);						
					} else {
						holder.avatarView.setImageBitmap(bitmap);
						fadeIn(holder.avatarView);						
					}
				} else {
					holder.avatarView.setImageBitmap(defaultAvatar);
				}
			}

			// containsKey gets an autoboxed Integer position. Every listener stores 0x10001, equal
			// to statePending, so a redrawn pending row always hides agree and disables ignore,
			// whichever button was pressed.
			if (pendingRequests.containsKey(position)) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.stateLeftView.setVisibility(View.VISIBLE);
				if (((Integer) pendingRequests.get(position)).intValue() == statePending) {
					holder.agreeButton.setVisibility(8);
					holder.ignoreButton.setEnabled(false);
				} else {
					holder.agreeButton.setEnabled(false);
					holder.ignoreButton.setVisibility(8);
				}
			} else {
				// Not pending: the spinner hides and both buttons are enabled again, undoing any
				// state left by a recycled row.
				holder.progressBar.setVisibility(View.GONE);
				holder.agreeButton.setEnabled(true);
				holder.ignoreButton.setEnabled(true);
			}
		} catch (Exception e) {
			// Any failure while binding is printed and the partly bound view is still returned.
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder	{

		int position;
		TextView contentText;
		ImageView avatarView;
		TextView timeText;
		TextView stateText;
		Button ignoreButton;
		Button agreeButton;
		ViewGroup avatarContainer;
		ProgressBar progressBar;
		View stateLeftView;
		private ViewHolder(){
			super();
		}

	}

	@Override
	protected void onMessage(Message message) {
		// Runs on the thread of MessageHandler. Each case ends with notifyDataSetChanged so rows
		// redraw from the current notices and pending marks.
		super.onMessage(message);
		int arg1 = message.arg1;
		switch (message.what) {
		case msgRefresh:
			notifyDataSetChanged();
			break;
		case msgNetworkError:
			Toast.makeText(context3, "网络请求错误,请稍后再试", Toast.LENGTH_SHORT).show();
			notifyDataSetChanged();
			break;
		case msgFollowResult:
			// arg1 is the task's action: 0 (agree) picks the first message, any other action the
			// second.
			if (arg1 == 0) {
				Toast.makeText(context3, "对方已是你的粉丝", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context3, "你已关注对方", Toast.LENGTH_SHORT).show();				
			}
			notifyDataSetChanged();
			break;
		case msgExpired:
			Toast.makeText(context3, "该关注请求已过期", Toast.LENGTH_SHORT).show();
			notifyDataSetChanged();
			break;
		}
	}
}
