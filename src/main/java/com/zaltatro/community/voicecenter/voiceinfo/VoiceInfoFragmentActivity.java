/*
 * Shows one voice topic in detail: its header (voice clip, owner, background picture, like icons
 * and counts, reply counts) sits above a paged comment list with a reply bar for voice or text
 * comments. Network and database work runs in handleWorkerMessage, which reports back by sending
 * what codes that onMessage handles on the UI side by changing views. The flow starts in onCreate
 * with worker 6 (topic detail). Its UI reply 11 binds the header and starts worker 1 (comments),
 * then worker 8 (reply counts) and, for the owner only, worker 7 (quick likes). The fields topic,
 * pageCursor, firstPage and the three reply-target fields are shared by both sides and decide what
 * the next request or sent comment contains.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.CommentDao;
import com.zaltatro.community.db.dao.GoodDao;
import com.zaltatro.community.db.dao.TopicDao;
import com.zaltatro.community.db.entity.Comment;
import com.zaltatro.community.db.entity.Good;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.mycenter.MessageApi;
import com.zaltatro.community.mycenter.UserInfoActivity;
import com.zaltatro.community.record.ui.BaseRecordFragmentActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.community.views.GridViewNoScroll;
import com.zaltatro.community.views.PopupLikeView;
import com.zaltatro.community.views.PopupMenuBarView;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.community.voicecenter.api.LikeApi;
import com.zaltatro.community.voicecenter.resources.CommentLike;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.component.log.VoiceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 动态评论详情页面
 */
public class VoiceInfoFragmentActivity extends BaseRecordFragmentActivity
		implements View.OnClickListener, PopupLikeView.OnItemSelectedListener {

	/**
	 * likeGrid holds at most the first four quick likes in one row; likeListGrid holds the rest
	 * and is shown or hidden by btn_open_like.
	 */
	private GridView likeGrid;
	private LikeListAdapter likeGridAdapter;
	private Button openLikeBtn;
	private GridViewNoScroll likeListGrid;
	private LikeListAdapter likeListAdapter;
	private TextView privateReplyNum;
	private TextView newReplyNum;

	/**
	 * Intent extra read in onCreate, but its value is overwritten with false right after, so the
	 * footer bar starts hidden whatever the caller passes.
	 */
	public static String SHOW_COMMENT_FOOTER_BAR_KEY = "is_show_commentfooterbar_key";

	/**
	 * Comment whose fields deleteReplyTask sends; onCreate sets it to an empty Comment so it is
	 * non-null before worker 5 can run.
	 */
	Comment deleteComment;
	private Comment sendComment;

	private RelativeLayout footerLayout;
	private LinearLayout commentRecordLayout;
	private LinearLayout commentTextLayout;
	private Button commentTextBtn;
	private Button commentRecordBtn;
	private EditText commentTextEditor;
	private Button commentTextSendBtn;
	ListView commentList;
	CommentListAdapter commentAdapter;
	private View headerView;
	View loadingFooter;
	private View loadingLayout;
	private View refreshLayout;
	private View commentsLoadingLayout;
	private View commentsRefreshLayout;
	private View notHaveDataLayout;
	private View topicNotExistLayout;

	private TextView timeText3;
	private TextView fastLikeCountText;
	private TextView replyHintText;

	private VoiceView voiceView3;
	private ImageView userHeadImage;
	private ImageView backgroundPic;
	TextView usernameText;
	View headerRoot;

	Topic topic;
	/**
	 * Reply target copied into every comment built in onRecordCancelled and onRecordPrepare. It is
	 * set from the initial comment, from a comment's reply button, or reset to 0, "" and 0 by
	 * iv_reply, which targets the topic itself.
	 */
	private long replyUserId;
	private String replyUserName;
	private long replyCommentId;
	private Comment initialComment;
	private View voiceBgView;

	private Button btnRefresh;
	private Button commentsBtnRefresh;

	ImageView goodIcon;
	CommonDialog progressDialog;
	private ImageLoader imageLoader;
	/**
	 * Paging cursor for fetchComments. It starts at 0 and, after each non-empty page, becomes
	 * getUserId() of that page's last server comment.
	 */
	long pageCursor = 0;

	/**
	 * Controls the footer bar's visibility in onCreate only; the state methods later set
	 * footerLayout directly.
	 */
	private boolean showFooterBar = false;
	/**
	 * True until the first successful comment load, which is the only load that merges locally
	 * cached comments from CommentDao.
	 */
	private boolean firstPage = true;
	private CommentListClient commentLoader;
	private LinearLayout likeLayout;
	private ImageView replyIcon;
	private PopupLikeView likePopup;
	private PopupMenuBarView menuPopup;
	User currentUser;

	/**
	 * These listener fields are built during field initialisation with this activity, before
	 * onCreate, and are attached to commentList in initViews.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new CommentLongClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new LoadMoreItemClickListener(this);
	/** 评论列表滚动事件 */
	private AbsListView.OnScrollListener scrollListener = new LoadMoreScrollListener(this);
	private BroadcastReceiver commentReceiver = new CommentReceiver(this);
	/**
	 * Last reply-count result from worker 8, kept after message 14 shows it.
	 */
	CommentReplyCount replyStats;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment_frament_activity);

		setTitleText("说说");
		setTitleButtonVisibility(View.GONE);
		this.setTitleImageButtonMargins(0, 0, -17, 0);
		setTitleImageButtonVisibility(View.VISIBLE);
		titleImageButton.setEnabled(false);

		// The topic extra must be present: topic.getTimeStamp() is read below when the adapter is
		// built and again by every worker request.
		topic = getIntent().getParcelableExtra("topic_key");
		initialComment = getIntent().getParcelableExtra("comment_key");
		// Opening from a specific comment makes that comment the reply target, taking the user id
		// from getFloor, the name from getIpAddress and the comment id from getUserId, the same
		// mapping onRecordPrepare writes back with setFloor, setIpAddress and setLikeCount.
		if (initialComment != null) {
			replyUserId = initialComment.getFloor();
			replyUserName = initialComment.getIpAddress();
			replyCommentId = initialComment.getUserId();
		}
		showFooterBar = getIntent().getBooleanExtra(SHOW_COMMENT_FOOTER_BAR_KEY, false);
		// 评论栏始终不弹出
		showFooterBar = false;

		initViews();

		imageLoader = new ImageLoader();
		headerView = createHeaderView();
		loadingFooter = createFooterView();

		if (showFooterBar)
			footerLayout.setVisibility(View.VISIBLE);
		else
			footerLayout.setVisibility(View.GONE);
		// The header must be added before setAdapter, because ListView does not accept a header
		// view once an adapter is set on older Android versions.
		mButtonRecord.setText(R.string.comment_btn_text);
		commentList.addHeaderView(headerView);

		headerView.setClickable(false);
		headerView.setEnabled(false);
		// The adapter receives the topic owner's id (topic.getTimeStamp()); bindTopic later passes
		// the refreshed topic through setTopic.
		commentAdapter = new CommentListAdapter(this, this, topic.getTimeStamp());
		commentList.setAdapter(commentAdapter);

		commentLoader = new CommentListClient();
		deleteComment = new Comment();

		// 联网获取topic信息
		showLoadingState();
		// Each removeMessages before a send drops any queued request with the same what, so at
		// most one copy of each request waits at a time.
		workerHandler.removeMessages(6);
		workerHandler.sendEmptyMessage(6);

		// These comment send and delete actions are handled by commentReceiver; deleteReplyTask
		// itself broadcasts the two delete actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.community.comment_to_voiceinfo");
		filter.addAction("com.zaltatro.community.comment_send_fail");
		filter.addAction("com.zaltatro.community.comment_no_exist");
		filter.addAction("com.zaltatro.community.comment_send_success");
		filter.addAction("com.zaltatro.community.comment_delete_fail");
		filter.addAction("com.zaltatro.community.comment_delete_success");
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks or unregister throws.
		this.registerReceiver(commentReceiver, filter);

		currentUser = UserHolder.getCurrentUser();
		showKeyboardButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the header voice view following the shared player and cancels pending image loads
		// so callbacks do not reach a destroyed activity.
		unregisterReceiver(commentReceiver);
		if (voiceView3 != null)
			voiceView3.detachFromPlayer();
		commentAdapter.cancelAvatarLoads();
		imageLoader.release();
	}

	/**
	 * Builds the list header once and caches its child views in fields. It must run after
	 * initViews and after imageLoader is created, because bindTopic and the like handlers use
	 * these fields.
	 */
	private View createHeaderView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		headerRoot = inflater.inflate(R.layout.comment_header_view, null);

		RelativeLayout trendTopicRoot = (RelativeLayout) headerRoot.findViewById(R.id.trend_topic_root);
		trendTopicRoot.setClickable(true);
		trendTopicRoot.setPadding(0, 0, 0, 0);

		voiceView3 = (VoiceView) headerRoot.findViewById(R.id.voiceview);
		voiceView3.setOnClickListener(this);
		usernameText = (TextView) headerRoot.findViewById(R.id.text_username);
		backgroundPic = (ImageView) headerRoot.findViewById(R.id.iv_background_pic);

		voiceBgView = headerRoot.findViewById(R.id.trend_topic_voice_bg);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) voiceBgView.getLayoutParams();
		int size[] = AppUtils.getTopicLayoutSize(this);
		layoutParams.width = size[0];
		layoutParams.height = size[1];
		voiceBgView.setLayoutParams(layoutParams);
		userHeadImage = (ImageView) headerRoot.findViewById(R.id.iv_userhead);
		userHeadImage.setOnClickListener(this);
		timeText3 = (TextView) headerRoot.findViewById(R.id.text_time);
		likeLayout = (LinearLayout) headerRoot.findViewById(R.id.ll_layout_like);
		likeLayout.setOnClickListener(this);
		goodIcon = (ImageView) headerRoot.findViewById(R.id.iv_good);
		replyIcon = (ImageView) headerRoot.findViewById(R.id.iv_reply);
		replyIcon.setOnClickListener(this);
		fastLikeCountText = (TextView) headerRoot.findViewById(R.id.fast_like_count);
		likeGrid = (GridView) headerRoot.findViewById(R.id.gv_line_like);
		likeGridAdapter = new LikeListAdapter(this, this);
		likeGrid.setAdapter(likeGridAdapter);
		openLikeBtn = (Button) headerRoot.findViewById(R.id.btn_open_like);
		openLikeBtn.setTag("false");
		openLikeBtn.setOnClickListener(this);
		likeListGrid = (GridViewNoScroll) headerRoot.findViewById(R.id.gv_list_like);
		likeListAdapter = new LikeListAdapter(this, this);
		likeListGrid.setAdapter(likeListAdapter);

		// The header is measured with unspecified specs before it is attached, so its measured
		// width comes only from its own content.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		headerRoot.measure(w, h);
		// One eighth of the header width is the unit: the like grid gets four units and the expand
		// button one. For example, a measured width of 640 gives 80, so the grid is 320 wide and
		// the button 80.
		int width = (int) (headerRoot.getMeasuredWidth() * 1f / 8);

		RelativeLayout.LayoutParams likeGridLayoutParams = (RelativeLayout.LayoutParams) likeGrid.getLayoutParams();
		likeGridLayoutParams.width = width * 4;
		likeGrid.setLayoutParams(likeGridLayoutParams);
		RelativeLayout.LayoutParams openLikeBtnLayoutParams = (RelativeLayout.LayoutParams) openLikeBtn.getLayoutParams();

		openLikeBtnLayoutParams.width = width;
		openLikeBtn.setLayoutParams(openLikeBtnLayoutParams);

		privateReplyNum = (TextView) headerRoot.findViewById(R.id.private_reply_num);
		newReplyNum = (TextView) headerRoot.findViewById(R.id.new_reply_num);
		return headerRoot;
	}

	/** 绑定说说头部数据 */
	private void bindTopic(Topic topic) {
		// 设置语音播放状态
		voiceView3.setSourcePath(topic.getTitle());
		// Binds the header from the topic as fetched in loadTopicDetail: voice source and player
		// state, time since getStartTime, then bar length from getLikeCount. Every value is read
		// from the Topic getters named here, so changing the server mapping means changing these
		// calls together.
		voiceView3.syncWithPlayer();
		// 设置发布时间
		timeText3.setText(
				TimeFormatUtils.formatTimeAgoMillis(VoiceInfoFragmentActivity.this, topic.getStartTime(), System.currentTimeMillis()));
		// 设置语音条长度
		voiceView3.setDuration(topic.getLikeCount());
		// getLikeCount serves as the clip length in seconds for both the player and the bar width.
		updateVoiceViewWidth(voiceView3, topic.getLikeCount());

		// 设置语音动画
		if (this.topic.getReplyCount() == 2) {
			// getReplyCount picks the play animation: 2, 3 and 4 give the sing, joke and how-do
			// animations; any other value gives the default player animation.
			voiceView3.setPlayIconResource(R.anim.anim_voice_sing);
		} else if (this.topic.getReplyCount() == 3) {
			voiceView3.setPlayIconResource(R.anim.anim_voice_joke);
		} else if (this.topic.getReplyCount() == 4) {
			voiceView3.setPlayIconResource(R.anim.anim_voice_how_do);
		} else {
			voiceView3.setPlayIconResource(R.anim.anim_voice_player);
		}

		// 设置背景图片
		String tag = topic.getTag();
		// The background image is tagged with its URL so TagImageCallback can check the view still
		// expects this image before setting the bitmap.
		String backgroundPicUrl = ImageUrlUtils.getLargeImageUrl(tag);
		String cacheKey = ImageUrlUtils.getGroupImageUrl(tag);
		backgroundPic.setTag(backgroundPicUrl);
		imageLoader.loadBitmap(this, backgroundPicUrl, backgroundPicUrl, cacheKey, new TagImageCallback(this));

		// 设置用户昵称
		if (topic.getTimeStamp() == UserHolder.getCurrentUser().getUserId()) {
			// For the user's own topic, the cached profile picture and name replace the ones in
			// the topic, so the header shows the current profile.
			topic.setPicUrl(UserHolder.getCurrentUser().getHeadUrl());
			topic.setContent(UserHolder.getCurrentUser().getUserName());
		}
		usernameText.setText(topic.getContent());
		// The owner id is compared with the integer parsed from the secretary string resource; a
		// match shows the name in red.
		if (topic.getTimeStamp() == Integer.parseInt(getResources().getString(R.string.secretary))) {
			usernameText.setTextColor(getResources().getColor(R.color.red));
		} else {
			usernameText.setTextColor(getResources().getColor(R.color.trend_userinfo_username_color));
		}
		// 设置用户头像
		loadAssetBitmap(topic.getPicUrl());
		// getType holds the quick-like total shown in fast_like_count; onItemSelected changes it
		// locally when liking or unliking.
		showFastLikeCount(topic.getType());
		// setLikeImage returning false means no built-in icon matches getDistrict, so the icon is
		// loaded from a photo URL keyed by getCity. It falls back to default_like when the city is
		// empty or no bitmap is ready yet.
		if (!AppUtils.setLikeImage(this, goodIcon, topic.getDistrict())) {
			if (!TextUtils.isEmpty(topic.getCity())) {
				String url = ImageUrlUtils.getPhotoUrl(topic.getDistrict());
				cacheKey = topic.getCity();
				// The tag "city:0" is what HeaderImageCallback can match against when the bitmap
				// arrives later.
				String path = cacheKey + ":" + 0;
				goodIcon.setTag(path);
				Bitmap icon = imageLoader.loadBitmap(this, path, cacheKey, url, new HeaderImageCallback(this));
				if (icon != null)
					goodIcon.setImageBitmap(icon);
				else
					goodIcon.setImageResource(R.drawable.default_like);
			} else {
				goodIcon.setImageResource(R.drawable.default_like);
			}
		}
		// Passes the refreshed topic to the adapter so comment rows use the same owner and state
		// as the header.
		commentAdapter.setTopic(this.topic);
	}

	/**
	 * Counts above 100000 show as "100000+": 100001 shows "100000+", and exactly 100000 shows
	 * "100000".
	 */
	private void showFastLikeCount(int num) {
		String total;
		if (num > 100000) {
			total = "100000+";
		} else {
			total = String.format("%d", num);
		}
		fastLikeCountText.setText(String.format(getString(R.string.comment_fast_num), total));
	}

	/**
	 * Counts above 100000 show as "100000" without a plus sign; smaller counts show as is.
	 */
	final void showPrivateReplyNum(int num) {
		String total;
		if (num > 100000) {
			total = "100000";
		} else {
			total = String.format("%d", num);
		}
		privateReplyNum.setText(String.format(getResources().getString(R.string.private_reply_num), total));
	}

	/**
	 * Loads the small avatar into userHeadImage and tags the view with the small URL.
	 * TagImageLoadCallback can then skip a bitmap meant for an earlier URL; the large topic URL is
	 * passed as the second key.
	 */
	void loadAssetBitmap(String localHash) {
		int imageSize = getResources().getDimensionPixelSize(R.dimen.common_userhead_width);
		String largeImageUrl = ImageUrlUtils.getTopicImageUrl(localHash);
		String picUrl = ImageUrlUtils.getSmallImageUrl(localHash);
		userHeadImage.setTag(picUrl);
		imageLoader.loadBitmap(this, picUrl, picUrl, largeImageUrl, new TagImageLoadCallback(this), imageSize, imageSize);
	}

	/**
	 * Binds the activity layout's views and listeners; it must run before createHeaderView and
	 * before any state method touches these fields.
	 */
	private void initViews() {
		commentRecordLayout = (LinearLayout) findViewById(R.id.comment_record_layout);
		commentTextLayout = (LinearLayout) findViewById(R.id.comment_text_layout);

		footerLayout = (RelativeLayout) findViewById(R.id.comment_footer_layout);

		commentTextBtn = (Button) findViewById(R.id.comment_text_btn);
		commentTextBtn.setOnClickListener(this);

		commentRecordBtn = (Button) findViewById(R.id.comment_record_btn);
		commentRecordBtn.setOnClickListener(this);

		commentTextEditor = (EditText) findViewById(R.id.comment_text_editor);
		commentTextSendBtn = (Button) findViewById(R.id.comment_text_send_btn);
		commentTextSendBtn.setOnClickListener(this);

		replyHintText = (TextView) findViewById(R.id.comment_footer_layout_text);

		commentList = (ListView) findViewById(R.id.comment_list);
		commentList.setOnItemLongClickListener(itemLongClickListener);
		commentList.setOnItemClickListener(itemClickListener);
		commentList.setOnScrollListener(scrollListener);

		loadingLayout = findViewById(R.id.loading_layout);
		refreshLayout = findViewById(R.id.refresh_layout);
		commentsLoadingLayout = findViewById(R.id.comments_loading_layout);
		commentsRefreshLayout = findViewById(R.id.comments_refresh_layout);

		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);

		commentsBtnRefresh = (Button) findViewById(R.id.comments_btn_refresh);
		commentsBtnRefresh.setOnClickListener(this);

		notHaveDataLayout = findViewById(R.id.not_hava_data_layout);
		topicNotExistLayout = findViewById(R.id.topic_not_exist_layout);
	}

	public void updateVoiceViewWidth(VoiceView voiceView, int duration) {
		int durationInt = Math.max(duration, 0);
		int maxWidth = getResources().getDimensionPixelSize(R.dimen.trend_voiceview_maxWidth);
		// Bar width grows linearly to maxWidth at 60 seconds, plus the view's minimum width. For
		// example, 30 s with maxWidth 200 gives 100 + minWidth. Negative durations count as 0, and
		// longer clips go past maxWidth because nothing caps them.
		int width = (int) ((1f * durationInt) / 60 * maxWidth);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
		layoutParams.width = width + voiceView.getMinWidth();
		voiceView.setLayoutParams(layoutParams);
	}

	/**
	 * Builds the same comment as onRecordPrepare but passes null text to sendComment with type 2,
	 * so only the reply target and topic fields are set.
	 */
	@Override
	protected void onRecordCancelled() {
		// 组装评论信息
		sendComment = new Comment();
		sendComment.setReplyCount(currentUser.getUserId());
		sendComment.setUserName(currentUser.getUserName());
		sendComment.setUserHead(currentUser.getHeadUrl());
		sendComment.setCreateTime(topic.getGlobalId());
		sendComment.setUpdateTime(topic.getTimeStamp());
		sendComment.setFloor(replyUserId);
		sendComment.setIpAddress(replyUserName);
		sendComment.setLikeCount(replyCommentId);
		sendComment(sendComment, null, 2);
	}

	@Override
	protected void onRecordPrepare() {
		// With a text input, empty or whitespace-only text shows a toast and sends nothing.
		// Newlines become spaces, so "a\nb" is sent as "a b", and the input is cleared before
		// sending.
		String text = null;
		if (mEditTextInput != null) {
			text = mEditTextInput.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				showToast(getResources().getString(R.string.comment_text_null));
				return;
			}
			text = Pattern.compile("\n").matcher(text).replaceAll(" ");
			mEditTextInput.setText(null);
		}
		// 组装评论信息
		sendComment = new Comment();
		// Fields filled from the current user, the topic's id and owner, and the reply target; the
		// same setter-to-value mapping is used in onRecordCancelled, so change both together.
		sendComment.setReplyCount(currentUser.getUserId());
		sendComment.setUserName(currentUser.getUserName());
		sendComment.setUserHead(currentUser.getHeadUrl());
		sendComment.setCreateTime(topic.getGlobalId());
		sendComment.setUpdateTime(topic.getTimeStamp());
		sendComment.setFloor(replyUserId);
		sendComment.setIpAddress(replyUserName);
		sendComment.setLikeCount(replyCommentId);
		sendComment(sendComment, text, 2);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// UI-side handler for the codes the worker methods send: list results (5, 7), state
		// screens (8, 9, 10, 12), topic bound (11), quick likes (13), reply counts (14, 15) and
		// error toasts (16).
		switch (msg.what) {
		case 2:
			showCommentsRefreshState();
			break;
		case 3:
			// Case 3 follows a successful topic delete: it removes the local topic row, closes the
			// progress dialog opened for the delete, and leaves the screen.
			TopicDao.getInstance().delete("topicKey" + "=" + topic.getGlobalId(), null);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			finish();
			break;
		case 4:
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			showToast("删除失败");
			break;
		case 5:
			ArrayList<Comment> comments = (ArrayList<Comment>) msg.obj;
			// Comments whose id is still pending in CommentSendManager get setTop(1), the same
			// flag the resend button sets, so rows still being sent are marked that way.
			HashMap<?, ?> keyMap = CommentSendManager.getInstance(this).getPendingKeys();
			for (Comment comment : comments) {
				if (keyMap.get(comment.getId()) != null) {
					comment.setTop(1);
				}
			}
			// Case 5 is a final page: the comments are appended and the load-more footer is
			// removed, so no further page is requested by tapping it.
			commentAdapter.addComments(comments);
			removeFooterIfAny();
			commentAdapter.notifyDataSetChanged();
			showListContent();
			break;
		case 7:
			comments = (ArrayList<Comment>) msg.obj;
			keyMap = CommentSendManager.getInstance(this).getPendingKeys();
			for (Comment comment : comments) {
				if (keyMap.get(comment.getId()) != null) {
					comment.setTop(1);
				}
			}
			// Case 7 is a full page, or a failed later page: the footer is removed and added
			// again, so exactly one load-more footer stays at the bottom, reset to its idle label.
			commentAdapter.addComments(comments);
			removeFooterIfAny();
			commentList.addFooterView(loadingFooter);
			// The label is taken from loadingFooter directly, so this reset does not depend on
			// the footer having been laid out yet.
			hideFooterLoading();
			commentAdapter.notifyDataSetChanged();
			showListContent();
			break;
		case 8:
			showCommentsRefreshState();
			break;
		case 9:
			showNoData();
			break;
		case 10:
			showTopicNotExist();
			titleImageButton.setEnabled(false);
			break;
		case 11:
			Topic topicMsg;
			topicMsg = (Topic) msg.obj;
			// Replaces the topic field with the fetched one before bindTopic, because bindTopic
			// and later workers read this.topic.
			topic = topicMsg;
			bindTopic(topicMsg);
			if (initialComment != null) {
				// The reply hint names the initial comment's author when the screen was opened
				// from a comment, otherwise the topic owner.
				SpannableString ss = buildUsernameSpan(initialComment.getIpAddress(), initialComment.getFloor());
				replyHintText.setText(ss);
			} else {
				SpannableString ss = buildUsernameSpan(topicMsg.getContent(), topicMsg.getTimeStamp());
				replyHintText.setText(ss);
			}
			showContentState();
			workerHandler.removeMessages(1);
			workerHandler.sendEmptyMessage(1);
			// 自己的说说才加载并显示快评列表
			if (this.topic.getTimeStamp() == currentUser.getUserId()) {
				// Quick likes are fetched and layout_grid is shown only when the current user owns
				// the topic; for others the grid stays invisible but keeps its space.
				workerHandler.removeMessages(7);
				workerHandler.sendEmptyMessage(7);
				findViewById(R.id.layout_grid).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layout_grid).setVisibility(View.INVISIBLE);
			}

			// The title menu button is enabled only once a topic is bound, because showMenuPopup
			// and the delete flow read topic.
			titleImageButton.setEnabled(true);
			break;
		case 12:
			showRefreshState();
			titleImageButton.setEnabled(false);
			break;
		case 13:
			if (msg.obj != null) {
				List<CommentLike> likes = (List<CommentLike>) msg.obj;
				likeGridAdapter.getLikes().clear();
				likeListAdapter.getLikes().clear();
				// The first four likes go to the row grid and the rest to the expandable grid. For
				// example, 7 likes give 4 and 3 and show btn_open_like; 3 likes give 3 and 0 and
				// hide it. A null list keeps the old entries.
				int firstCount = Math.min(4, likes.size());
				for (int i = 0; i < firstCount; i++) {
					likeGridAdapter.addLike(likes.get(i));
				}
				for (int i = firstCount; i < likes.size(); i++) {
					likeListAdapter.addLike(likes.get(i));
				}
			}
			if (likeListAdapter.getLikes().size() > 0)
				openLikeBtn.setVisibility(View.VISIBLE);
			else
				openLikeBtn.setVisibility(View.GONE);

			likeGridAdapter.notifyDataSetChanged();
			likeListAdapter.notifyDataSetChanged();
			break;
		case 14:
			replyStats = (CommentReplyCount) msg.obj;
			showPrivateReplyNum((int) replyStats.getTotalReplyCount());
			// The new-reply badge hides when the count is 0; it is shown only to the topic owner,
			// and otherwise keeps its current visibility.
			if (replyStats.getNewReplyCount() == 0)
				newReplyNum.setVisibility(View.GONE);
			else if (topic != null && topic.getTimeStamp() == currentUser.getUserId())
				newReplyNum.setVisibility(View.VISIBLE);
			break;
		case 15:
			// Case 15 is the failure path of loadReplyStats: the private count shows "0" and the
			// badge is hidden.
			privateReplyNum.setText(String.format(getResources().getString(R.string.private_reply_num), "0"));
			newReplyNum.setVisibility(View.GONE);
			break;
		case 16:
			String strError = (String) msg.obj;
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the reply hint from the comment_username string. username must be non-null because
	 * its length is read.
	 */
	private SpannableString buildUsernameSpan(String username, long usertimestamp) {
		// 回复对象用户名的显示。
		SpannableString ss = new SpannableString(getString(R.string.comment_username, username));
		int usernameNum = username.length();
		// For the secretary account, the first three and last two characters stay white and the
		// part between turns red, so the formatted string needs at least five characters; other
		// users are all white.
		if (usertimestamp == Integer.parseInt(getResources().getString(R.string.secretary))) {
			ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.RED), 3, ss.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.WHITE), ss.length() - 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);

		// Worker-side dispatch: each case runs a blocking network or database call and reports
		// through handler codes or broadcasts, never by touching views directly.
		switch (msg.what) {
		case 1:
			loadComments();
			break;
		case 2:
			MessageApi api = new MessageApi();
			// Case 2 deletes the topic: on success it queues code 3 and broadcasts delete_topic
			// with the topic id so other screens drop it; on failure it queues code 4, which shows
			// a toast.
			if (api.requestMessages(topic.getTimeStamp(), topic.getGlobalId()).isSuccess()) {
				sendEmptyMessage(3);
				Intent intent = new Intent("com.zaltatro.community.delete_topic");
				intent.putExtra("topicid", topic.getGlobalId());
				sendBroadcast(intent);
			} else {
				sendEmptyMessage(4);
			}
			break;
		case 3:
			likeTopic(msg);
			break;
		case 4: {
			// Case 4 is the unlike request queued by onItemSelected; a RequestException is only
			// logged. The local Good row is removed and the topic with its already-updated like
			// state is saved in either case.
			long timestamp = currentUser.getUserId();
			Topic topic = this.topic;
			long topicId = topic.getGlobalId();
			try {
				LikeApi.getInstance().getLikeStatus(timestamp, topic.getTimeStamp(), topicId);
			} catch (RequestException e) {
				e.printStackTrace();
			}
			GoodDao.getInstance().deleteGood(timestamp, topicId);// 把赞数据删除
			TopicDao.getInstance().save(topic);
			break;
		}
		case 5:
			deleteReplyTask();
			break;
		case 6:
			loadTopicDetail();
			break;
		case 7:
			loadFastLikes();
			break;
		case 8:
			loadReplyStats();
			break;
		case 9:
			deleteReply((Comment) msg.getData().getParcelable("comment_key"));
			break;
		default:
			break;
		}
	}

	private void loadTopicDetail() {
		TopicClient client = new TopicClient();
		TopicClient.TopicResponse response = client.fetchTopic(topic.getTimeStamp(), topic.getGlobalId());
		// A successful fetch hands the topic to onMessage case 11; nothing else is bound on this
		// thread.
		if (response.isSuccess()) {
			Topic topicMsg = response.getTopic();
			Message message = new Message();
			message.what = 11;
			message.obj = topicMsg;
			handler.removeMessages(11);
			handler.sendMessage(message);
			// 如果topic不存在，删除本地的topic缓存
		} else if (response.getCode() == -1001) {
			// Code -1001 means the topic no longer exists: the not-exist screen is shown, the
			// cached row is deleted and other screens are told through delete_topic.
			handler.removeMessages(10);
			handler.sendEmptyMessage(10);
			TopicDao.getInstance().delete("topicKey" + "=" + topic.getGlobalId(), null);

			Intent intent = new Intent("com.zaltatro.community.delete_topic");
			intent.putExtra("topicid", topic.getGlobalId());
			sendBroadcast(intent);
		} else {
			// Any other failure shows the full-screen refresh state, whose refresh button queues
			// worker 6 again.
			handler.removeMessages(12);
			handler.sendEmptyMessage(12);
			ConnectivityTester connectivityTester = new ConnectivityTester();
			connectivityTester.ping(0L, 0L);
		}
	}

	/** 获取快赞列表 */
	private void loadFastLikes() {

		Topic topic = this.topic;
		try {
			if (topic == null)
				return;
			// Requests the first 20 quick likes. A null topic returns without a message; a
			// non-success response or RequestException falls through to the error toast.
			LikeApi.LikeResponse likeResponse = LikeApi.getInstance().getLikesPage(this.topic.getGlobalId(), 0, 20);
			if (likeResponse.isSuccess()) {
				// Message 13 is sent on any successful response, even when getLikes() is null and
				// the adapters keep their old entries. The adapters are filled on the UI thread.
				Message likesMessage = new Message();
				likesMessage.what = 13;
				likesMessage.obj = likeResponse.getLikes();
				handler.removeMessages(13);
				handler.sendMessage(likesMessage);
				return;
			}
		} catch (RequestException e) {
			e.printStackTrace();
		}
		Message message = new Message();
		message.what = 16;
		message.obj = "获取说说快评信息失败!";
		handler.removeMessages(16);
		handler.sendMessage(message);
	}

	/** 获取回复列表私密数量 */
	private void loadReplyStats() {
		// Without a topic or a logged-in user, nothing is requested and no failure is shown.
		if (topic == null || currentUser == null)
			return;
		boolean isSuccess = false;
		try {
			CommentReplyCount replyCount = CommentReplyCountLoader.getInstance().fetchReplyCount(currentUser.getUserId(), topic.getGlobalId(),
					topic.getTimeStamp());
			isSuccess = replyCount.isSuccess();
			if (isSuccess) {
				Message message = new Message();
				message.what = 14;
				message.obj = replyCount;
				handler.removeMessages(14);
				handler.sendMessage(message);
			}
		} catch (RequestException e) {
			e.printStackTrace();
		}

		// isSuccess stays false on both a failed response and an exception, so either case shows
		// the toast and resets the counts through code 15.
		if (!isSuccess) {

			Message message = new Message();
			message.what = 16;
			message.obj = "获取说说回复私密数量失败!";
			handler.removeMessages(16);
			handler.sendMessage(message);
			handler.removeMessages(15);
			handler.sendEmptyMessage(15);
		}
	}

	/** 提交回复状态后重新获取回复数量 */
	private void deleteReply(Comment deleteComment) {
		// Runs on worker 9 after a comment's voice is first played; the queryReply result is not
		// read, and worker 8 is queued afterwards so the counts are reloaded.
		if (deleteComment != null) {
			try {
				ReplyQueryClient.getInstance().queryReply(currentUser.getUserId(), deleteComment.getUpdateTime(), deleteComment.getUserId());
			} catch (RequestException e) {
				e.printStackTrace();
			}
			workerHandler.removeMessages(8);
			workerHandler.sendEmptyMessage(8);
		}

	}

	/**
	 * 分页加载评论，首页合并本地缓存的评论
	 */
	private void loadComments() {
		// Requests up to 10 comments after pageCursor; on failure getComments may return null,
		// which is checked only in the last branch.
		CommentListClient.CommentListResponse response = commentLoader.fetchComments(topic.getTimeStamp(), topic.getGlobalId(), pageCursor, 10);
		ArrayList<Comment> comments = response.getComments();
		if (response.isSuccess()) {
			ArrayList<Comment> tempComments;
			int size = comments.size();
			VoiceLog.logDebugWithTag("333", "获取服务器数据size=" + size);
			// On an empty first page the local cache decides: no cached comments shows the no-data
			// state (9), otherwise the cached ones are shown as a final page (5). An empty later
			// page goes through showCommentList and ends the list.
			if (size == 0) {
				if (firstPage) {
					firstPage = false;
					// On the first page, cached local comments are put before the server comments;
					// later pages contain server comments only.
					tempComments = CommentDao.getInstance().queryTopicComments(topic.getGlobalId());
					if (tempComments.size() == 0) {
						VoiceLog.logDebugWithTag("333", "111111111111");
						handler.removeMessages(9);
						handler.sendEmptyMessage(9);
					} else {
						Message message = new Message();
						message.obj = tempComments;
						message.what = 5;
						handler.removeMessages(5);
						handler.sendMessage(message);
					}
				} else {
					VoiceLog.logDebugWithTag("333", "3333333333333333");
					showCommentList(comments);
				}
			} else {
				if (firstPage) {
					VoiceLog.logDebugWithTag("333", "4444444444444444");
					firstPage = false;
					tempComments = CommentDao.getInstance().queryTopicComments(topic.getGlobalId());
					// The cursor is taken from the last server comment before cached comments are
					// added at index 0, so paging stays in the server's order.
					pageCursor = comments.get(size - 1).getUserId();
					comments.addAll(0, tempComments);
					showCommentList(comments);
				} else {
					VoiceLog.logDebugWithTag("333", "555555555555555555");
					pageCursor = comments.get(size - 1).getUserId();
					showCommentList(comments);
				}
			}
			// After any successful load, worker 8 refreshes the reply counts.
			workerHandler.removeMessages(8);
			workerHandler.sendEmptyMessage(8);
		} else if (response.getCode() == -1001) {
			// Code -1001 means the topic no longer exists: same handling as in loadTopicDetail.
			handler.removeMessages(10);
			handler.sendEmptyMessage(10);
			TopicDao.getInstance().delete("topicKey" + "=" + topic.getGlobalId(), null);
			Intent deleteTopic = new Intent("com.zaltatro.community.delete_topic");
			deleteTopic.putExtra("topicid", topic.getGlobalId());
			sendBroadcast(deleteTopic);
		} else if (firstPage) {
			// A failed first page shows the comments refresh state, whose button queues worker 1
			// again with the same cursor.
			handler.removeMessages(8);
			handler.sendEmptyMessage(8);
		} else {
			// A failed later page is shown as an empty full page (code 7), so the load-more footer
			// returns and the same cursor can be retried.
			if (comments == null)
				comments = new ArrayList<Comment>();
			Message message = new Message();
			message.obj = comments;
			message.what = 7;
			handler.removeMessages(7);
			handler.sendMessage(message);
		}
	}

	/** 满一页时带加载更多的底部显示列表，否则直接显示 */
	private void showCommentList(ArrayList<Comment> comments) {
		Message message = new Message();
		message.obj = comments;
		// Fewer than 10 comments ends paging with code 5; 10 or more uses code 7 with the footer.
		// With 8 server comments plus 3 cached on the first page, the 11 merged comments take the
		// footer path.
		if (comments.size() < 10) {
			message.what = 5;
			handler.removeMessages(5);
			handler.sendMessage(message);
		} else {
			message.what = 7;
			handler.removeMessages(7);
			handler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		// While the like popup is open, any click only closes it and does nothing else.
		if (likePopup != null && likePopup.isShowing()) {
			likePopup.dismiss();
			return;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.voiceview:
		case R.id.comment_item_voiceview:
			VoiceView cacheKey = (VoiceView) v;
			String text;
			// Comment voice rows carry their Comment in a view tag. Playing one toggles audio, and
			// the first play of someone else's unread comment hides its read marker, sets getLiked
			// to 1 and queues worker 9 with the comment.
			if (v.getId() == R.id.comment_item_voiceview) {
				Comment comment = (Comment) v.getTag(R.id.comment_item_voiceview);
				text = comment.getContent();
				AudioRouteUtil.toggleVoice(cacheKey, text);
				if (comment.getLiked() == 0 && UserHolder.getCurrentUser().getUserId() != comment.getReplyCount()) {
					if (v.getTag(R.id.comment_read_view_key) != null)
						((View) v.getTag(R.id.comment_read_view_key)).setVisibility(View.GONE);

					comment.setLiked(1);// 标为已读
					workerHandler.removeMessages(9);

					Message message = new Message();
					message.what = 9;
					Bundle bundle = new Bundle();
					bundle.putParcelable("comment_key", comment);
					message.setData(bundle);
					workerHandler.sendMessage(message);

				}
			} else {
				text = topic.getTitle();
				AudioRouteUtil.toggleVoice(cacheKey, text);
			}

			break;
		case R.id.iv_userhead:
		case R.id.comment_item_user_img:
			// Opens the profile screen through a Topic built from the comment's author id
			// (getReplyCount) and name; the header avatar passes the whole topic.
			if (v.getId() == R.id.comment_item_user_img) {
				Comment comment = (Comment) v.getTag(R.id.comment_item_user_img);
				Topic t = new Topic();
				t.setTimeStamp(comment.getReplyCount());
				t.setContent(comment.getUserName());
				intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("topic_key", (Parcelable) t);
				startActivity(intent);
			} else {
				intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("topic_key", (Parcelable) topic);
				startActivity(intent);
			}
			break;

		// ---------------点赞start----------------------------
		case R.id.ll_layout_like:
			// The popup is created on the first tap, and getReplyCount is passed only then.
			likePopup = showLikePopup(v, topic.getReplyCount());
			break;
		case R.id.btn_click:// 删除或举报
			if (menuPopup != null && menuPopup.isShowing())
				menuPopup.dismiss();
			// The menu's action depends on ownership: the owner gets the delete confirmation,
			// others get the report screen.
			if (topic.getTimeStamp() == UserHolder.getCurrentUser().getUserId()) {
				showDeleteTopicDialog();
			} else {
				intent = new Intent(this, ReportFragmentActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_refresh:
			showLoadingState();
			workerHandler.removeMessages(6);
			workerHandler.sendEmptyMessage(6);
			break;
		case R.id.comment_item_time_text: // 重发按钮
			// Resend: the row is marked as sending, its label changes at once and the text is
			// republished from getContent with type 0.
			Comment sendComment = (Comment) v.getTag(R.id.comment_item_time_text);
			sendComment.setTop(1);
			((TextView) v).setText("发送中");
			commentAdapter.notifyDataSetChanged();
			publishCommentById(sendComment.getContent(), 0);
			break;

		case R.id.comment_text_btn: // 切换到文字输入
			commentRecordLayout.setVisibility(View.GONE);
			commentTextLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.comment_record_btn: // 切换到语音输入
			commentRecordLayout.setVisibility(View.VISIBLE);
			commentTextLayout.setVisibility(View.GONE);
			break;
		case R.id.comment_text_send_btn: // 发送
			String commentEditText = commentTextEditor.getText().toString().trim();
			if (TextUtils.isEmpty(commentEditText)) {
				showToast("内容为空");
				return;
			}
			break;
		case R.id.comments_btn_refresh:
			showContentState();
			workerHandler.removeMessages(1);
			workerHandler.sendEmptyMessage(1);
			break;
		case R.id.iv_user_head:
			CommentLike like = (CommentLike) v.getTag(R.id.fast_comment_item_img);
			Topic likeUser = new Topic();
			likeUser.setTimeStamp(like.getCommentId());
			intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("topic_key", (Parcelable) likeUser);
			startActivity(intent);
			break;
		case R.id.btn_open_like:
			// The button's tag holds "true" or "false" as a string for the expanded state;
			// createHeaderView starts it at "false". requestLayout lets the header resize inside
			// the list.
			if (v.getTag().toString().equals("true")) {
				View root = findViewById(R.id.layout_grid_list);
				v.setTag("false");
				root.setVisibility(View.GONE);
				v.setBackgroundResource(R.drawable.comment_down_selector);
			} else {
				View root = findViewById(R.id.layout_grid_list);
				v.setTag("true");
				root.setVisibility(View.VISIBLE);
				v.setBackgroundResource(R.drawable.comment_up_selector);
			}
			headerView.requestLayout();
			likeListAdapter.notifyDataSetChanged();
			break;

		// ---------------点赞end----------------------------
		case R.id.iv_reply:
			SpannableString ss1 = buildUsernameSpan(topic.getContent(), topic.getTimeStamp());
			replyHintText.setText(ss1);
			// Replying to the topic itself clears the reply target to 0, "" and 0, so the next
			// comment has no parent comment.
			replyUserId = 0;
			replyUserName = "";
			replyCommentId = 0;

			break;
		case R.id.comment_item_comment_btn: // 回复按钮
			Comment comment = (Comment) v.getTag(R.id.comment_item_comment_btn);
			footerLayout.setVisibility(View.VISIBLE);
			SpannableString ss = buildUsernameSpan(comment.getUserName(), comment.getReplyCount());
			replyHintText.setText(ss);
			// Reply target taken from the tapped comment: user id from getReplyCount, name from
			// getUserName, comment id from getUserId.
			replyUserId = comment.getReplyCount();
			replyUserName = comment.getUserName();
			replyCommentId = comment.getUserId();
			break;
		default:
			break;
		}
	}

	/**
	 * Each state method sets all eight state views, so calling any one fully replaces the previous
	 * state regardless of order.
	 */
	private void showLoadingState() {
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
		notHaveDataLayout.setVisibility(View.GONE);
		commentList.setVisibility(View.GONE);
		topicNotExistLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
		commentsLoadingLayout.setVisibility(View.GONE);
		commentsRefreshLayout.setVisibility(View.GONE);
	}

	private void showRefreshState() {
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		notHaveDataLayout.setVisibility(View.GONE);
		commentList.setVisibility(View.GONE);
		topicNotExistLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
		commentsLoadingLayout.setVisibility(View.GONE);
		commentsRefreshLayout.setVisibility(View.GONE);
	}

	private void showContentState() {
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
		notHaveDataLayout.setVisibility(View.GONE);
		commentList.setVisibility(View.VISIBLE);
		topicNotExistLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
		commentsLoadingLayout.setVisibility(View.VISIBLE);
		commentsRefreshLayout.setVisibility(View.GONE);
	}

	private void showCommentsRefreshState() {
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
		notHaveDataLayout.setVisibility(View.GONE);
		commentList.setVisibility(View.VISIBLE);
		topicNotExistLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
		commentsLoadingLayout.setVisibility(View.GONE);
		commentsRefreshLayout.setVisibility(View.VISIBLE);
	}

	final void showListContent() {
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
		notHaveDataLayout.setVisibility(View.GONE);
		commentList.setVisibility(View.VISIBLE);
		topicNotExistLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.VISIBLE);
		commentsLoadingLayout.setVisibility(View.GONE);
		commentsRefreshLayout.setVisibility(View.GONE);
	}

	/**
	 * Shown when the topic has no comments at all: the list, with its header, and the reply bar
	 * stay visible while notHaveDataLayout stays hidden.
	 */
	private void showNoData() {
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
		notHaveDataLayout.setVisibility(View.GONE);
		commentList.setVisibility(View.VISIBLE);
		topicNotExistLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.VISIBLE);
		commentsLoadingLayout.setVisibility(View.GONE);
		commentsRefreshLayout.setVisibility(View.GONE);
	}

	private void showTopicNotExist() {
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
		notHaveDataLayout.setVisibility(View.GONE);
		commentList.setVisibility(View.GONE);
		topicNotExistLayout.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.GONE);
		commentsLoadingLayout.setVisibility(View.GONE);
		commentsRefreshLayout.setVisibility(View.GONE);
	}

	/** 创建列表底部加载视图 */
	private View createFooterView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View footer = inflater.inflate(R.layout.footer_loading_layout, null);
		TextView infoText = (TextView) footer.findViewById(R.id.progress_info);
		infoText.setText(R.string.xlistview_footer_hint_normal);
		// The footer starts idle: normal hint text and the progress bar hidden.
		footer.findViewById(R.id.progress_bar).setVisibility(View.GONE);

		return footer;
	}

	/** 显示footer的loading状态 */
	final void showFooterLoading() {
		// The label is looked up through the activity's view tree, which reaches loadingFooter's
		// label only while the footer is attached to commentList; the progress bar is taken from
		// loadingFooter itself.
		TextView infoText = (TextView) findViewById(R.id.progress_info);
		infoText.setText(R.string.xlistview_header_hint_loading);
		View progressBar = loadingFooter.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideFooterLoading() {
		TextView infoText = (TextView) loadingFooter.findViewById(R.id.progress_info);
		infoText.setText(R.string.xlistview_footer_hint_normal);
		View progressBar = loadingFooter.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * loadingFooter is the only footer this class adds, so a non-zero count means it is attached;
	 * removing it first keeps case 7 from adding a second copy.
	 */
	private void removeFooterIfAny() {
		if (commentList.getFooterViewsCount() > 0)
			commentList.removeFooterView(loadingFooter);
	}

	/** 更新评论数 */
	void updateReplyCount(long topicServerId, int count) {
		// Stores the new reply count locally and broadcasts it with the topic server id, so list
		// screens can update their counts.
		TopicDao.getInstance().updateReplyNum(topicServerId, count);
		Intent intent = new Intent("com.zaltatro.community.trend_update_comments");
		intent.putExtra("topicKeyLong", topicServerId);
		intent.putExtra("replyNum", count);
		sendBroadcast(intent);
	}

	/** 在后台线程删除回复 */
	private void deleteReplyTask() {
		// Sends the delete request for deleteComment; the response's voice hash identifies which
		// local comment rows to delete.
		VoiceReplyClient client = new VoiceReplyClient();
		VoiceReplyClient.VoiceReplyResponse response = client.sendVoiceReply(deleteComment.getUpdateTime(), deleteComment.getCreateTime(),
				deleteComment.getUserId(), deleteComment.getContent());
		// On success, local rows with that voice key are deleted and comment_delete_success
		// carries both the key and the returned topic key.
		if (response.isSuccess()) {
			String voiceKey = response.getVoiceHash();
			long createTime = response.getMessageKey();
			long size = CommentDao.getInstance().deleteByVoiceKey(voiceKey);
			VoiceLog.logDebugWithTag("333", "回复删除成功 size=" + size);
			// 成功删除回复.
			sendBroadcast(new Intent("com.zaltatro.community.comment_delete_success").putExtra("comment_key", voiceKey).putExtra(
					"topicKey", createTime));

		} else if (response.getCode() == -1001 && response.getVoiceHash() != null) {
			// 说说不存在
			String voiceKey = response.getVoiceHash();
			long size = CommentDao.getInstance().deleteByVoiceKey(voiceKey);
			VoiceLog.logDebugWithTag("333", "回复删除成功 size=" + size);
			// When the topic is gone (-1001) but a voice hash was returned, the local copy is
			// still deleted and success is broadcast without a topicKey extra.
			sendBroadcast(new Intent("com.zaltatro.community.comment_delete_success").putExtra("comment_key", voiceKey));
		} else {
			// 删除回复失败.
			sendBroadcast(new Intent("com.zaltatro.community.comment_delete_fail"));
			// Every other outcome, including -1001 without a hash, broadcasts comment_delete_fail
			// and changes nothing locally.
			VoiceLog.logDebugWithTag("333", "回复删除失败");
		}
	}

	/**
	 * Confirmation for deleting a reply; DeleteConfirmListener gets the dialog so it can dismiss
	 * it.
	 */
	final void showDeleteReplyDialog() {
		CommonDialog dialog = new CommonDialog(this, R.layout.delete_dialog_layout);
		dialog.setContentText("是否删除回复");
		dialog.setOkText("确定");
		dialog.setCancelText("取消");
		dialog.setOkCallback(new DeleteConfirmListener(this, dialog));
		dialog.setCancelCallback(new DismissClickListener(this, dialog));
		dialog.show();
	}

	private void showDeleteTopicDialog() {
		// The loading dialog is created once and reused; a copy still showing from an earlier
		// attempt is closed before a new confirmation opens. onMessage cases 3 and 4 dismiss it.
		if (progressDialog == null) {
			progressDialog = new CommonDialog(this);
			progressDialog.setLoading(true, "删除中...");
			progressDialog.setCanceledOnTouchOutside(false);
		} else if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// DialogDismissListener receives the confirmation dialog so it can close it on cancel.
		CommonDialog dialog = new CommonDialog(this, R.layout.delete_dialog_layout);
		dialog.setContentText("是否删除说说");
		dialog.setOkText("确定");
		dialog.setCancelText("取消");
		dialog.setOkCallback(new PlayConfirmClickListener(this, dialog));
		dialog.setCancelCallback(new DialogDismissListener(this, dialog));
		dialog.show();
	}

	/**
	 * Worker 3: sends the like with the selected icon name from the message bundle. If the request
	 * throws, a Good row with the user id, head URL and topic id is saved locally. The topic is
	 * saved either way.
	 */
	private void likeTopic(Message message) {
		long timestamp = currentUser.getUserId();
		String userpic = currentUser.getHeadUrl();
		String likeName = message.getData().getString("topic_like_type");
		VoiceLog.logError("like:" + likeName);
		Topic topic = this.topic;
		long topicId = topic.getGlobalId();
		try {
			LikeApi.getInstance().getUserLikeStatus(timestamp, topic.getTimeStamp(), topicId, likeName);
		} catch (RequestException e) {
			e.printStackTrace();
			Good good = new Good();
			good.setOwnerId(timestamp);
			good.setName(userpic);
			good.setPrice(topicId);
			GoodDao.getInstance().saveGood(good);
		}
		TopicDao.getInstance().save(topic);
	}

	// ------------------------------点赞popup start-----------------------------------
	private PopupLikeView showLikePopup(View anchor, int shareCount) {

		// The popup is created once with its listener set; later calls only move it.
		View root = findViewById(R.id.trend_topic_voice_bg);
		if (likePopup == null) {
			likePopup = PopupLikeView.create(this, shareCount);
			likePopup.setListener(this);
		}
		final int[] anchorLocation = new int[2];
		final int[] locations = new int[2];

		View anchorGood = anchor.findViewById(R.id.iv_good);
		anchorGood.getLocationOnScreen(anchorLocation);
		root.getLocationOnScreen(locations);
		// The popup's left edge lines up with the voice background's left edge and its top sits
		// just below the like icon.
		int rightPos = locations[0];

		int topPos = anchorLocation[1] + anchorGood.getHeight();

		likePopup.showAtLocation(anchorGood, Gravity.LEFT | Gravity.TOP, rightPos, topPos);

		// 小箭头偏移
		int arrowCenter = anchorLocation[0] + anchorGood.getWidth() / 2;
		// The arrow offset is the icon's centre relative to the popup's left edge. For example, an
		// icon at x 300 with width 40 and a popup at x 20 gives 300 + 20 − 20 = 300.
		int offset = arrowCenter - rightPos;
		likePopup.setArrowOffset(offset);
		return likePopup;
	}

	@Override
	public void onItemSelected(String district) {
		// 再选已赞的同一个表情即取消赞(worker 4)
		if (topic.getSortOrder() == 1 && district.equals(topic.getDistrict())) {
			// Selecting the same icon while getSortOrder is 1 unlikes: the count drops by one, the
			// state clears and worker 4 is queued. With 6 likes and icon "x" selected, choosing
			// "x" again gives 5.
			topic.setType(topic.getType() - 1);
			topic.setSortOrder(0);
			topic.setDistrict(null);
			showFastLikeCount(topic.getType());
			goodIcon.setImageResource(R.drawable.default_like);
			workerHandler.removeMessages(4);
			workerHandler.sendEmptyMessage(4);
			return;
		}
		// 未赞过时点赞数加一
		if (topic.getSortOrder() == 0) {
			// A first like raises the count by one and sets getSortOrder to 1; changing to another
			// icon while liked keeps the count, so 5 then "x" then "y" stays at 6.
			int num = topic.getType() + 1;
			topic.setType(num);
			topic.setSortOrder(1);
		}
		// The new icon is saved on the topic before worker 3 runs, so likeTopic and any later save
		// see the current choice.
		topic.setDistrict(district);
		showFastLikeCount(topic.getType());
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("topic_like_type", district);
		msg.setData(bundle);
		msg.what = 3;
		workerHandler.removeMessages(3);
		workerHandler.sendMessage(msg);

		// Shows the selected icon in the header right away, without waiting for the request.
		AppUtils.setLikeImage(this, (ImageView) headerView.findViewById(R.id.iv_good), district);
	}

	private PopupMenuBarView showMenuPopup(View v) {

		// The menu layout is chosen on first creation only: report for others' topics, delete for
		// the owner's. Because it is then reused, the choice never changes while the activity
		// lives.
		if (menuPopup == null) {
			if (topic.getTimeStamp() != UserHolder.getCurrentUser().getUserId())
				menuPopup = PopupMenuBarView.create(this, R.layout.popup_menu_report, this);
			else
				menuPopup = PopupMenuBarView.create(this, R.layout.popup_menu_delete, this);
		}
		int[] anchorLocation = new int[2];
		v.getLocationOnScreen(anchorLocation);
		// 右对齐，减去布局边距和弹窗偏移
		int[] screenSize = AppUtils.getScreenSize((Context) this);
		// The left position is the screen width minus the layout padding and the popup_dimen_65
		// offset, so the menu sits near the right edge.
		int rightPos = screenSize[0] - getResources().getDimensionPixelSize(R.dimen.trend_topic_layout_padding) - getResources().getDimensionPixelSize(R.dimen.popup_dimen_65);
		// The top is the anchor's top plus 1.2 times its height, so a 50 px button puts the menu
		// 60 px below the button's top.
		int topPos = (int) (anchorLocation[1] + v.getHeight() * 1.2F);
		menuPopup.showAtLocation(v, Gravity.LEFT | Gravity.TOP, rightPos, topPos);

		// 小箭头偏移
		int arrowCenter = anchorLocation[0] + v.getWidth() / 2;
		int offset = arrowCenter - rightPos;
		menuPopup.setArrowOffset(offset);

		hideKeyboard();
		return menuPopup;
	}

	/** 隐藏键盘 */
	private void hideKeyboard() {
		// peekDecorView returns null before the window's decor exists, and the token is null while
		// unattached; both cases skip hiding the keyboard.
		View focus = getWindow().peekDecorView();
		if (focus != null && focus.getWindowToken() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	protected void onTitleImageButtonClicked(View v) {
		// The popup is kept in menuPopup so the btn_click case can close it before acting.
		menuPopup = showMenuPopup(v);
	}

	@Override
	protected void shouldStopPlayer() {
		// Releases the shared audio player before closing, so playback does not continue after the
		// screen is gone.
		AppUtils.releasePlayer();
		finish();
	}

	@Override
	protected void onRecordBegin() {
		mButtonRecord.setText(R.string.record_btn_finish_text);
	}

	@Override
	protected void onRecordEnd() {
		mButtonRecord.setText(R.string.record_btn_finish_text);
	}

	@Override
	protected void onRecordAbort() {
		mButtonRecord.setText(R.string.comment_btn_text);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key releases the shared player before normal handling, which finishes the
			// activity.
			AppUtils.releasePlayer();
		}
		return super.onKeyUp(keyCode, event);
	}

}
