/*
 * Shows one circle topic: its voice clip, poster info, like count, cover image and a list of
 * comments. Comments can be text or voice, and they are sent through the record base class.
 * onCreate builds the views from the "topic" Parcelable in the intent bundle, then registers a
 * receiver for comment send, fail, delete and forward broadcasts, which it unregisters in
 * onDestroy. Likes and deletions are not sent from the UI thread: they are packed into Messages
 * for workerHandler and carried out in handleWorkerMessage. The topic field is read by almost
 * every method, and onItemSelected changes its like count and like type in place.
 */
package com.zaltatro.community.discover;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.CommentDao;
import com.zaltatro.community.db.dao.GoodDao;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.mycenter.UserInfoActivity;
import com.zaltatro.community.record.ui.BaseRecordFragmentActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.community.views.PopupLikeView;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.community.voicecenter.api.LikeApi;
import com.zaltatro.community.voicecenter.voiceinfo.VoiceReplyClient;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.player.MusicUtils;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 圈子话题详情界面
 *
 */
public class OpenTopicActivity extends BaseRecordFragmentActivity implements
		AdapterView.OnItemLongClickListener, PopupLikeView.OnItemSelectedListener {

	private ImageLoader imageLoader;
	private VoiceView voiceView2;
	ImageView backgroundPic;
	private ListView listView;
	LinearLayout commentLayout;
	private View voiceBg;

	ImageView userHead;
	private ImageView sexIcon;
	private ImageView likeIcon;
	private TextView userName;
	private TextView timeText2;
	private TextView likeCount;
	CommentAdapter commentAdapter;
	private Topic topic;
	PopupLikeView likePopup;

	/**
	 * Lives from onCreate until onDestroy. Registration and unregistration must stay paired.
	 */
	private BroadcastReceiver commentReceiver = new CommentBroadcastReceiver(this);

	private View.OnClickListener clickListener = new TopicItemClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_opentopic);
		imageLoader = new ImageLoader();
		initViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.community.comment_to_discover");
		filter.addAction("com.zaltatro.community.comment_send_success");
		filter.addAction("com.zaltatro.community.comment_send_fail");
		filter.addAction("com.zaltatro.community.comment_delete_success");
		registerReceiver(commentReceiver, filter);
		showKeyboardButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MusicUtils.stop();
		MusicUtils.removeListener(voiceView2);
		unregisterReceiver(commentReceiver);
		imageLoader.release();
	}

	@Override
	public boolean isEarpieceAllowed() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRecordCancelled() {
		// Disables the record button as pending. enableCommentButton restores it.
		showCommentPending();
		// Builds a comment with no text, copying the user's id and name plus the topic's
		// getGlobalId, getTimeStamp and getContent, the same as onRecordPrepare.
		Comment comment = new Comment();
		comment.setReplyCount(UserHolder.getCurrentUser().getUserId());
		comment.setUserName(UserHolder.getCurrentUser().getUserName());
		comment.setCreateTime(topic.getGlobalId());
		comment.setUpdateTime(topic.getTimeStamp());
		comment.setFloor(topic.getTimeStamp());
		comment.setIpAddress(topic.getContent());
		sendComment(comment, null, 1);
	}

	@Override
	protected void onRecordPrepare() {
		// Text stays null when there is no input field. Empty or whitespace-only input shows a
		// toast and sends nothing.
		String content = null;
		if (mEditTextInput != null) {
			content = mEditTextInput.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showToast(getResources().getString(R.string.comment_text_null));
				return;
			}
			// Newlines become spaces, so "a\nb" is sent as "a b". The field is cleared only after
			// the text has been taken.
			Matcher m = Pattern.compile("\n").matcher(content);
			content = m.replaceAll(" ");
			mEditTextInput.setText(null);
		} 
		Comment comment = new Comment();
		comment.setReplyCount(UserHolder.getCurrentUser().getUserId());
		comment.setUserName(UserHolder.getCurrentUser().getUserName());
		comment.setCreateTime(topic.getGlobalId());
		comment.setUpdateTime(topic.getTimeStamp());
		comment.setFloor(topic.getTimeStamp());
		comment.setIpAddress(topic.getContent());
		sendComment(comment, content, 1);
	}

	private void showCommentPending() {
		mButtonRecord.setEnabled(false);
		mButtonRecord.setSelected(true);
		mButtonRecord.setText(R.string.comment_btn_text);
	}

	private void initViews() {
		backgroundPic = (ImageView) findViewById(R.id.iv_background_pic);
		voiceBg = findViewById(R.id.discover_voice_bg);
		// Stretches the voice background to the full screen size returned by
		// AppUtils.getScreenSize, width first.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) voiceBg
				.getLayoutParams();
		int[] screenSize = AppUtils.getScreenSize(this);
		lp.width = screenSize[0];
		lp.height = screenSize[1];
		voiceBg.setLayoutParams(lp);
		voiceView2 = (VoiceView) findViewById(R.id.voiceview);
		userHead = (ImageView) findViewById(R.id.iv_userhead);
		userName = (TextView) findViewById(R.id.text_username);
		timeText2 = (TextView) findViewById(R.id.text_time);

		// The launching intent must carry a bundle extra "topic" containing a Topic under the same
		// key. Without it, this line fails and the screen cannot open.
		topic = getIntent().getBundleExtra("topic").getParcelable("topic");

		userName.setText(topic.getContent());
		timeText2.setText(TimeFormatUtils.formatTimeAgoMillis(this, topic.getStartTime(), new Date().getTime()));
		updateVoiceViewWidth(voiceView2, topic.getLikeCount());
		voiceView2.setDuration(topic.getLikeCount());
		voiceView2.setMax(0);
		// getReplyCount values 2, 3 and 4 each pick a specific play animation. Every other value
		// uses the generic player animation.
		if (topic.getReplyCount() == 2) {
			voiceView2.setPlayIconResource(R.anim.anim_voice_sing);
		} else if (topic.getReplyCount() == 3) {
			voiceView2.setPlayIconResource(R.anim.anim_voice_joke);
		} else if (topic.getReplyCount() == 4) {
			voiceView2.setPlayIconResource(R.anim.anim_voice_how_do);
		} else {
			voiceView2.setPlayIconResource(R.anim.anim_voice_player);
		}

		// The name turns red when getTimeStamp equals the integer in R.string.secretary. That
		// resource must parse as an int, or parseInt throws.
		if (topic.getTimeStamp() == Integer.parseInt(getResources().getString(
				R.string.secretary))) {
			userName.setTextColor(getResources().getColor(R.color.red));
		} else {
			userName.setTextColor(getResources().getColor(
					R.color.trend_userinfo_username_color));
		}
		sexIcon = (ImageView)findViewById(R.id.iv_user_sex);
		// "m" and "f" pick an icon and "s" hides it. Any other value keeps whatever the layout
		// defines.
		if(!TextUtils.isEmpty(topic.getLink()) && topic.getLink().equals("m")){
			sexIcon.setImageResource(R.drawable.m);
		}else if(!TextUtils.isEmpty(topic.getLink()) && topic.getLink().equals("f")){
			sexIcon.setImageResource(R.drawable.f);
		}else if("s".equals(topic.getLink())) {
			sexIcon.setVisibility(View.INVISIBLE);
		}
		likeIcon = (ImageView) findViewById(R.id.iv_like);
		updateLikeCount();

		listView = (ListView) findViewById(R.id.listview_comment);
		commentAdapter = new CommentAdapter(this);
		commentAdapter.setCurrentTime(new Date());
		commentAdapter.setClickListener(clickListener);
		listView.setAdapter(commentAdapter);
		commentLayout = (LinearLayout) findViewById(R.id.layout_comment);


		listView.setOnItemLongClickListener(this);

		loadBackground();
		loadUserHead();
	}

	private void updateLikeCount() {
		likeCount = (TextView)findViewById(R.id.tv_like_count);
		// Counts above 100000 get a plus suffix, for example 100001 shows "100001+". The number
		// itself is not shortened.
		if(topic.getType() > 100000) {
			likeCount.setText(String.format("%d+", topic.getType()));
		} else {
			likeCount.setText(String.format("%d", topic.getType()));
		}
	}

	private void showDeleteDialog(int position) {
		final CommonDialog dialog = new CommonDialog(this,
				R.layout.delete_dialog_layout);
		dialog.setContentText("是否删除回复");
		dialog.setOkText("确定");
		dialog.setCancelText("取消");
		// The dialog's buttons get listener objects that hold the dialog and, for OK, the row
		// position, so they can act on and close that dialog.
		dialog.setOkCallback(new CommentDeleteClickListener(this, dialog, position));
		dialog.setCancelCallback(new DialogCancelClickListener(this, dialog));
		dialog.show();
	}

	/**
	 * load background image
	 */
	private void loadBackground() {
		String postfix = topic.getTag();
		String localUrl = ImageUrlUtils.getLargeImageUrl(postfix);
		String noImageUrl = ImageUrlUtils.getGroupImageUrl(postfix);

		// The tag holds the same key passed to loadBitmap, and noImageUrl is supplied as the
		// fallback address.
		backgroundPic.setTag(localUrl);
		imageLoader.loadBitmap(this, localUrl, localUrl, noImageUrl,
				new TopicCoverLoadListener(this));
	}

	private void loadUserHead() {
		int imageBorder = getResources().getDimensionPixelSize(
				R.dimen.common_userhead_width);
		String localDefaultPic = topic.getPicUrl();
		String defaultPic = ImageUrlUtils.getTopicImageUrl(localDefaultPic);
		String imageUrl = ImageUrlUtils.getSmallImageUrl(localDefaultPic);

		userHead.setTag(imageUrl);
		imageLoader.loadBitmap(this, imageUrl, imageUrl, defaultPic, new TopicImageLoadListener(this),
				imageBorder, imageBorder);
	}

	/**
	 * Same scaling as CommentAdapter.setVoiceWidth, but the length is not capped at 60. With
	 * maxWidth 300 px, 90 gives 450 px plus the minimum width.
	 */
	private void updateVoiceViewWidth(VoiceView voiceView, int length) {
		int duration = Math.max(length, 0);

		float maxWidth = getResources().getDimensionPixelSize(
				R.dimen.trend_voiceview_maxWidth);
		int maxDuration = 60;
		int size = (int) (duration * 1.0F / maxDuration * maxWidth);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) voiceView
				.getLayoutParams();
		lp.width = size + voiceView.getMinWidth();
		voiceView.setLayoutParams(lp);
	}

	public void onClick(View view) {
		// While the like popup is open, any click only closes it and the clicked control is not
		// handled.
		if (likePopup != null && likePopup.isShowing()) {
			likePopup.dismiss();
		} else {
			switch (view.getId()) {
				case R.id.btn_close:
					MusicUtils.stop();
					finish();
					break;
				case R.id.click_userinfo:
					Intent userinfo = new Intent(this, UserInfoActivity.class);
					userinfo.putExtra("topic_key", (Parcelable) topic);
					startActivity(userinfo);
					break;
				case R.id.voiceview:
					if (topic != null) {
						String path = topic.getTitle();
						AudioRouteUtil.toggleVoice(voiceView2, path);

					}
					break;
				case R.id.ll_layout_like:
					// The popup is anchored under the like icon inside the clicked layout, not
					// under the layout itself.
					View avatar = view.findViewById(R.id.iv_like);
					likePopup = showLikePopup(avatar);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		// Runs on the worker handler. Message.what defaults to 0, so the plain Message built in
		// onItemSelected lands in the like branch.
		switch (msg.what) {
		case 0:
			handleLikeMessage(msg);
			break;
		case 1:
			long fromId = msg.getData().getLong("topic_userId");
			// This local topic comes from the message and shadows the field.
			Topic topic = msg.getData().getParcelable("topic");
			long topicId = topic.getGlobalId();
			try {
				LikeApi.getInstance().getLikeStatus(fromId, topic.getTimeStamp(), topicId);
			} catch (RequestException e) {
				e.printStackTrace();
			}
			// The local like record is deleted even when the request above throws, since the catch
			// only prints the trace.
			GoodDao.getInstance().deleteGood(fromId, topicId);
			break;
		case 2:
			Comment comment = msg.getData().getParcelable("comment_key");
			if (comment != null) {
				// A positive getUserId means the comment exists remotely, so deletion goes through
				// the server first. The local row, looked up by voice hash, is removed only when
				// the response has code -1001 and a non-null hash.
				if (comment.getUserId() > 0) {
					VoiceReplyClient.VoiceReplyResponse result = new VoiceReplyClient()
							.sendVoiceReply(comment.getUpdateTime(),
									comment.getCreateTime(),
									comment.getUserId(), comment.getContent());
					if (result.getCode() == -1001
							&& result.getVoiceHash() != null) {
						String voice = result.getVoiceHash();
						long size = CommentDao.getInstance().deleteByVoiceKey(
								voice);
						VoiceLog.logDebugWithTag("333", "回复删除成功 size=" + size);
					} else {
						VoiceLog.logDebugWithTag("333", "回复删除失败");
					}
				} else {
					// A comment without a positive getUserId exists only locally, so its row is
					// deleted directly by _id.
					String selection = "_id = "
							+ comment.getId();
					CommentDao.getInstance().deleteComment(selection, null);
				}
			}
			break;

		default:
			break;
		}

	}
	
	private void handleLikeMessage(Message msg) {
		long fromId = msg.getData().getLong("topic_userId");
		String likeType = msg.getData().getString("topic_like_type");
		Topic topic = msg.getData().getParcelable("topic");
		long topicId = topic.getGlobalId();
		try {
			LikeApi.getInstance().getUserLikeStatus(fromId, topic.getTimeStamp(), topicId, likeType);
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			MusicUtils.stop();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		if (likePopup != null && likePopup.isShowing()) {
			likePopup.dismiss();
		} else {
			// Reads the list directly, so position must be a valid index into the adapter's
			// comments.
			Comment comment = (Comment) commentAdapter.getComments().get(
					position);
			if (comment != null) {
				// Only comments that failed to send (getTop 2) or that have a positive getUserId
				// offer deletion. Comments still being sent ignore the long press.
				if (comment.getTop() == 2 || comment.getUserId() > 0) {
					showDeleteDialog(position);
				}
			}
		}
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}

	final void enableCommentButton() {
		mButtonRecord.setEnabled(true);
		mButtonRecord.setSelected(false);
		mButtonRecord.setText(R.string.comment_btn_text);
	}
	
	private PopupLikeView showLikePopup(View view) {
		View btnLayout = findViewById(R.id.layout_like);
		// The popup is created once, using getReplyCount from the topic, and reused for later
		// shows.
		if (likePopup == null) {
			likePopup = PopupLikeView.create(this,
					topic.getReplyCount());
			likePopup.setListener(this);
		}
		int[] location = new int[2];
		int[] linkLayoutPoint = new int[2];
		view.getLocationOnScreen(location);
		btnLayout.getLocationOnScreen(linkLayoutPoint);
		// Lines the popup's right edge up with the right edge of layout_like and places its top
		// just below the anchor. Example: layout at x 500 with width 200 and a popup width of 300
		// gives offsetX 400.
		int offsetX = linkLayoutPoint[0] + btnLayout.getWidth()
				- likePopup.getWidth();
		int offsetY = location[1] + view.getHeight();
		likePopup.showAtLocation(view, Gravity.TOP
				| Gravity.LEFT, offsetX, offsetY);
		// Points the arrow at the anchor's centre, relative to the popup. An anchor at x 600 with
		// width 40 and offsetX 400 gives 220.
		int arrowOffset = location[0] + view.getWidth() / 2 - offsetX;
		likePopup.setArrowOffset(arrowOffset);
		return likePopup;
	}

	@Override
	public void onItemSelected(String likeType) {
		if (topic != null) {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putLong("topic_userId", UserHolder.getCurrentUser().getUserId());
			bundle.putString("topic_like_type", likeType);
			bundle.putParcelable("topic", topic);
			message.setData(bundle);
			// Only the first like raises the count. For example, 5 becomes 6 and getSortOrder
			// becomes 1, so picking another type later changes only the type and not the count.
			if (topic.getSortOrder() == 0) {
				topic.setType(topic.getType() + 1);
				topic.setSortOrder(1);
			}
			topic.setDistrict(likeType);
			// The screen updates before the request is queued and does not wait for it to succeed.
			updateLikeCount();
			AppUtils.setLikeImage(this, likeIcon, likeType);
			workerHandler.sendMessage(message);
		}
		
	}

}
