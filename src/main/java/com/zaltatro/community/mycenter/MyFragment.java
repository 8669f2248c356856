/*
 * Shows a user's profile page: a header with head picture, sex icon and fans, focus and topic
 * counts sits above a pull-to-refresh list of that user's topics, for either the signed-in user or
 * another user set through setTopic. Loading is split in two halves: onRefresh, onLoadMore and the
 * header actions post numbered messages to workHandler or to handleWorkerMessage, and numbered
 * results come back to onMessage, which updates the adapter, counts, buttons and empty view. A
 * MyReceiver registered in onActivityCreated keeps the list in step with topics being sent,
 * failing, resent, deleted or commented elsewhere, and with head or name changes. The fragment
 * also runs a camera or library menu that feeds a square crop flow, and a like popup placed below
 * or above the like button.
 */
package com.zaltatro.community.mycenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.db.dao.CommentDao;
import com.zaltatro.community.db.dao.MixDao;
import com.zaltatro.community.db.dao.TopicDao;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.Mix;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.BaseFragment;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.messagecenter.notify.MessageApi;
import com.zaltatro.community.messagecenter.notify.NotificationCounter;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.preferences.TrendPreferences;
import com.zaltatro.community.record.util.TopicSendManager;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.attention.AttentionActivity;
import com.zaltatro.community.user.fans.FansActivity;
import com.zaltatro.community.user.fans.FansRequest;
import com.zaltatro.community.user.fragment.UserInfoFragment;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.ImageUrlUtils;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.community.views.PopupLikeView;
import com.zaltatro.community.views.TitleView;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.community.views.XHeadListView;
import com.zaltatro.community.views.XListView;
import com.zaltatro.community.voicecenter.TopicListAdapter;
import com.zaltatro.community.voicecenter.message.TopicMessageHandler;
import com.zaltatro.community.voicecenter.voiceinfo.VoiceInfoFragmentActivity;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.imagecrop.CropImage;
import com.zaltatro.framework.imagecrop.ImageCropUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own listener for header, row and menu clicks, for list item clicks, for the
 * remote head image callback and for the list's refresh, load-more and touch callbacks.
 */
public class MyFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ImageLoader.ImageLoadCallback, XListView.XListViewListener {

	private String logTag = "MyFragment";
	private XHeadListView listView;
	private TopicListAdapter topicAdapter;

	private ImageView userHeadImage, sexImage;
	private TextView focusCountText, fansCountText;
	private Button focusButton, unfocusButton;

	private User currentUser;

	private View headerView;

	private TextView topicCountText;

	/**
	 * Id whose profile and topics are requested: the current user's id on my page, otherwise the
	 * value of viewedTopic.getTimeStamp(), which this class uses as the other user's id.
	 */
	private long viewedUserId;
	/**
	 * Carries the other user for this page: getTimeStamp() as user id, getContent() as name and
	 * getPicUrl() as head key. Null on my page.
	 */
	private Topic viewedTopic;

	private View rootView;
	private CommonDialog unfocusDialog;

	private PopupLikeView likePopup;

	private Date currentDate;

	/**
	 * Built in onActivityCreated on the worker looper, so onRefresh and onLoadMore must not run
	 * before that.
	 */
	TopicMessageHandler workHandler;

	/**
	 * Starts true; only setTopic clears it, so it must be set before onActivityCreated reads it.
	 */
	boolean isMyPage = true;

	private ImageLoader imageLoader = new ImageLoader();

	private Bitmap defaultHeadBitmap = null;

	/**
	 * Latest cropped head picture; begins as defaultHeadBitmap so the recycle check in
	 * onActivityResult can tell the two apart.
	 */
	private Bitmap headBitmap;
	/**
	 * Profile returned by the worker's code 2; null until the first success, which the head click
	 * and DELETE_TOPIC handling both check.
	 */
	private MyCenterItem viewedUser;

	/**
	 * Static so it is visible outside this instance; takePhoto sets it just before launching the
	 * camera.
	 */
	public static boolean cameraPending = false;

	private BroadcastReceiver updateReceiver;
	/**
	 * The crop result is saved here; bgTempPath below is the camera output file, deleted before
	 * each capture.
	 */
	public static final String headTempPath = StoragePaths.userDir
			+ ".user_temp_image.png";
	public static final String bgTempPath = StoragePaths.userDir
			+ ".userbg_image_tmp.jpg";

	/**
	 * The index goes through setIndexArgument; call setTopic afterwards to show another user
	 * instead of the signed-in one.
	 */
	public static MyFragment newInstance(int index) {
		MyFragment f = new MyFragment();
		f.setIndexArgument(index);
		return f;
	}

	/**
	 * Must be called before onActivityCreated(). It switches the fragment to another user's page.
	 */
	public void setTopic(Topic topic) {
		this.viewedTopic = topic;
		isMyPage = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// menuView must exist before onActivityCreated() binds the camera and library items.
		menuView = inflater.inflate(R.layout.menu, null);

		View view = inflater.inflate(R.layout.fragment_my, container, false);

		// Registered with MainActivity here and again in onActivityCreated, so the reference is
		// set on both paths.
		MainActivity.setMyFragment(this);
		listView = (XHeadListView) view.findViewById(R.id.voiceListView);
		view.findViewById(R.id.btn_load).setOnClickListener(this);

		listView.setXListViewListener(this);
		// Loading more is pull-only, and the footer stays hidden until the first refresh merge
		// (message 16) calls showFooter.
		listView.setAutoLoadEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setFooterEmpty(false);
		listView.setPullLoadEnabled(true);
		listView.setHeaderEnabled(false);

		topicAdapter = new TopicListAdapter(getActivity(), false);
		topicAdapter.setOnItemClickListener(this);

		// initHeader must run here: initViews later reads its child views from headerView.
		initHeader(inflater);
		listView.setAdapter(topicAdapter);
		listView.hideFooter();

		// The header time starts from the refresh time saved in preferences, not from now.
		currentDate = getCurrentDate();
		listView.setHeaderTime(TimeFormatUtils.formatDate("MM-dd HH:mm",
				currentDate.getTime()));
		return view;
	}

	private void initHeader(LayoutInflater inflater) {
		// The default head bitmap also starts as headBitmap. It stays in the header, so a crop
		// result never recycles it.
		defaultHeadBitmap = ImageCropUtils.decodeResource(getActivity()
				.getApplicationContext(),
				R.drawable.my_head_big_bg);
		headBitmap = defaultHeadBitmap;
		headerView = inflater.inflate(R.layout.fragment_my_head, null);
		listView.setHeaderBackground((RelativeLayout) headerView, R.id.userInfoLayout,
				defaultHeadBitmap);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.setMyFragment(this);
		activity = getActivity();
		rootView = getView();
		currentUser = UserHolder.getCurrentUser();
		// Everything below needs a signed-in user; without one no views are bound, no receiver is
		// registered and workHandler stays null.
		if (currentUser != null) {
			if (isMyPage) {
				viewedUserId = currentUser.getUserId();
			} else {
				viewedUserId = viewedTopic.getTimeStamp();
				// If the chosen user is the signed-in one, the topic's name and head key are
				// replaced with the current user's so the header shows the latest values.
				if (viewedTopic.getTimeStamp() == currentUser.getUserId()) {
					viewedTopic.setContent(currentUser.getUserName());
					viewedTopic.setPicUrl(currentUser.getHeadUrl());
				}
			}

			// workHandler must exist before loadIfIdle, because loadIfIdle calls onRefresh, which
			// sends to it.
			Looper topicLooper = workerThread.getLooper();
			workHandler = new TopicMessageHandler(handler, topicLooper);
			initViews(rootView);
			loadIfIdle();
			// menuView was inflated in onCreateView, so the popup and the item listeners below can
			// use it here.
			initMenuPopup();
			// 绑定事件 @{
			View menuCamera = menuView.findViewById(R.id.menu_fromCamera);
			View menuLibrary = menuView.findViewById(R.id.menu_FromLib);
			menuCamera.setOnClickListener(this);
			menuLibrary.setOnClickListener(this);
			menuCamera.setOnTouchListener(menuTouchListener);
			menuLibrary.setOnTouchListener(menuTouchListener);
			// 绑定事件 @}
			updateReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(MyReceiver.CHANGE_HEAD);
			filter.addAction(MyReceiver.DELETE_TOPIC);
			filter.addAction(MyReceiver.TOPIC_SEND);
			filter.addAction(MyReceiver.TOPIC_SEND_SUC);
			filter.addAction(MyReceiver.TOPIC_SEND_FAIL);
			filter.addAction(MyReceiver.TOPIC_COMMENT_ACTION);
			filter.addAction(MyReceiver.TOPIC_AGAIN_SEND);
			// Registered here and unregistered in onDestroy(). The null check there covers the case where
			// this block never ran.
			activity.registerReceiver(updateReceiver, filter);
		}
	}

	private void loadIfIdle() {
		// Skips while the list is already loading or refreshing, so one pull cannot start a second
		// profile and topic request.
		if (listView.isLoading() || listView.isRefreshing()) {
			return;
		}
		sendWorkerEmptyMessage(2);
		onRefresh();
	}

	private void initViews(View layout) {
		titleView = (TitleView) layout.findViewById(R.id.Title_My);
		userHeadImage = (ImageView) headerView.findViewById(R.id.my_userHead);
		sexImage = (ImageView) headerView.findViewById(R.id.my_sex);
		focusCountText = (TextView) headerView.findViewById(R.id.my_focus);
		fansCountText = (TextView) headerView.findViewById(R.id.my_fans);
		focusButton = (Button) headerView.findViewById(R.id.my_focus_btn);
		unfocusButton = (Button) headerView.findViewById(R.id.my_unfocus_btn);
		topicCountText = (TextView) headerView.findViewById(R.id.my_voiceNum);

		focusButton.setOnClickListener(this);
		unfocusButton.setOnClickListener(this);
		focusCountText.setOnClickListener(this);
		fansCountText.setOnClickListener(this);
		userHeadImage.setOnClickListener(this);
		focusButton.setVisibility(View.GONE);
		unfocusButton.setVisibility(View.GONE);

		// On my page the counts first come from the cached Mix row: getType() as fans,
		// getTrackCount() as focus, getPlayCount() as topics, the same mapping message 51 writes
		// back. With no row the labels keep their layout text until the profile arrives.
		if (isMyPage) {
			Mix mixData = MixDao.getInstance().queryFirst(
					"userId=" + currentUser.getUserId(), null);
			if (mixData != null) {
				fansCountText.setText(mixData.getType() + " 粉丝");
				focusCountText.setText(mixData.getTrackCount() + " 关注");
				topicCountText.setText(mixData.getPlayCount() + " 条说说");

			}

			titleView.setTitle(currentUser.getUserName());
			titleView.setRightButtonBackground(R.drawable.setting_btn_selector);
			titleView.setRightButton("", settingsClickListener);

			// The head file is userDirPath plus the head key; it is decoded only when the key is
			// non-empty and the file exists, otherwise the default icon is used. The decoded
			// source is recycled once toRoundCorner has made the bitmap shown.
			String headPath = UserInfoFragment.userDirPath
					+ currentUser.getHeadUrl();
			if (!TextUtils.isEmpty(currentUser.getHeadUrl())
					&& FileUtils.fileExistsQuietly(headPath)) {
				Bitmap b = ImageCropUtils.decodeFile(headPath);
				Bitmap roundCornerBitap = ImageCropUtils.toRoundCorner(b);
				userHeadImage.setImageBitmap(roundCornerBitap);
				b.recycle();
			} else {
				Bitmap b = ImageCropUtils.decodeResource(
						getActivity().getApplicationContext(),
						R.drawable.icon_user_default);
				userHeadImage.setImageBitmap(ImageCropUtils.toRoundCorner(b));
				b.recycle();
			}
			sexImage.setVisibility(View.VISIBLE);
			// The sex code is read from getNickname(): "m" and "f" pick an icon, "s" hides it, and
			// any other value leaves the layout image visible.
			if ("m".equals(currentUser.getNickname())) {
				sexImage.setImageResource(R.drawable.m);
			} else if ("f".equals(currentUser.getNickname())) {
				sexImage.setImageResource(R.drawable.f);
			} else if ("s".equals(currentUser.getNickname())) {
				sexImage.setVisibility(View.INVISIBLE);
			}
		} else {
			// Another user's page gets a back button, and its count labels are disabled and
			// recolored, so they cannot open the signed-in user's focus or fans lists.
			titleView.setTitle(viewedTopic.getContent());
			titleView.setLeftButtonBackground(R.drawable.common_title_back_image_bg);
			titleView.setLeftButton("", otherTitleListener);
			fansCountText.setEnabled(false);
			focusCountText.setEnabled(false);

			int settedColor = getResources()
					.getColor(R.color.my_otheruser_fans_color);
			fansCountText.setTextColor(settedColor);
			focusCountText.setTextColor(settedColor);

			String headPath = UserInfoFragment.userDirPath
					+ viewedTopic.getPicUrl();
			if (!TextUtils.isEmpty(viewedTopic.getPicUrl())
					&& FileUtils.fileExistsQuietly(headPath)) {
				Bitmap b = ImageCropUtils.decodeFile(headPath);
				Bitmap roundCornerBitap = ImageCropUtils.toRoundCorner(b);
				userHeadImage.setImageBitmap(roundCornerBitap);
				b.recycle();
			} else {
				Bitmap b = ImageCropUtils.decodeResource(
						getActivity().getApplicationContext(),
						R.drawable.icon_user_default);
				userHeadImage.setImageBitmap(ImageCropUtils.toRoundCorner(b));
				b.recycle();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quitting the worker looper ends its thread; the receiver is dropped with the same null
		// guard used for an activity that never registered it.
		if (workHandler != null && workHandler.getLooper() != null) {
			workHandler.getLooper().quit();
		}
		if (updateReceiver != null) {
			activity.unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
	}

	@Override
	protected void onTabReselected() {
		listView.startRefresh();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// When checked, fans and focus labels take the stored event and notice counts from
		// NotificationCounter, then topics and profile are requested again.
		super.onCheckedChanged(buttonView, isChecked);
		if (rootView != null) {
			rootView.requestLayout();
		}
		if (isChecked) {
			int fansCount = NotificationCounter.getInstance(
					activity)
					.getStoredEventCount();
			int focusCount = NotificationCounter.getInstance(
					activity)
					.getStoredNoticeCount();
			fansCountText.setText(fansCount + " 粉丝");
			focusCountText.setText(focusCount + " 关注");
			onRefresh();
			sendWorkerEmptyMessage(2);
		}

	}

	@Override
	public void onRefresh() {
		// The since key is the lastUpdate of the first topic whose value is not -1, or -1 if none
		// is. Example: lastUpdate values -1, 500, 300 give 500.
		long sinceKey = -1;
		Log.v(logTag, "onRefresh");
		for (int i = 0; i < topicAdapter.isOverLimit().size(); i++) {
			if (topicAdapter.getTopic(i).getLastUpdate() != -1) {
				sinceKey = topicAdapter.getTopic(i).getLastUpdate();
				break;
			}
		}
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putLong("topic_userid", viewedUserId);
		data.putLong("since_key", sinceKey);
		if (isMyPage) {
			data.putBoolean("ismypage", true);
		} else {
			data.putBoolean("ismypage", false);
		}
		msg.setData(data);
		// Message 23 asks the worker to refresh the topics of viewedUserId newer than since_key.
		msg.what = 23;
		workHandler.sendMessage(msg);
	}

	@Override
	public void onLoadMore() {
		Log.v(logTag, "onLoadMore");
		// The last key is the global id of the last topic, scanning backward, whose id is not -1,
		// or 0 if none. Example: ids 7, 42, -1 give 42. The timestamp is the last row's start
		// time, or now when the list is empty.
		long lastKey = 0;
		long currentTime = new Date().getTime();
		for (int i = topicAdapter.getCount() - 1; i >= 0; i--) {
			if (topicAdapter.getTopic(i).getGlobalId() != -1) {
				lastKey = topicAdapter.getTopic(i).getGlobalId();
				break;
			}
		}

		long localCacheLastData = currentTime;
		if (topicAdapter.getCount() > 0) {
			localCacheLastData = topicAdapter.getTopic(
					topicAdapter.getCount() - 1).getStartTime();
		}

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putLong("topic_userid", viewedUserId);
		data.putLong("last_key", lastKey);
		data.putLong("topic_data_timestamp", localCacheLastData);
		if (isMyPage) {
			data.putBoolean("ismypage", true);
		} else {
			data.putBoolean("ismypage", false);
		}
		msg.setData(data);
		// Message 21 asks the worker for the next page before last_key.
		msg.what = 21;
		workHandler.sendMessage(msg);
	}

	@Override
	public void onTouchDown() {
		// Re-reads the saved refresh time so the header shows how long ago the last refresh was
		// while the user pulls.
		currentDate = getCurrentDate();
		listView.setHeaderTime(TimeFormatUtils.formatTimeAgo(getActivity(),
				currentDate, new Date()));
	}

	@Override
	public void onClick(View v) {
		// While a like popup is open, any click only closes it and is otherwise ignored.
		if (likePopup != null && likePopup.isShowing()) {
			likePopup.dismiss();
			return;
		}
		switch (v.getId()) {
		// 音频播放
		case R.id.voiceview:
			// Row controls carry their Topic under trend_topic_key; a view without that tag does
			// nothing.
			if (v.getTag(R.id.trend_topic_key) != null) {
				Topic topic = (Topic) v.getTag(R.id.trend_topic_key);
				AudioRouteUtil.toggleVoice((VoiceView) v, topic.getTitle());
			}
			break;
		// 点赞
		case R.id.ll_layout_like:
			if (v.getTag(R.id.trend_topic_key) != null) {
				Topic topic = (Topic) v.getTag(R.id.trend_topic_key);
				// The popup is kept in likePopup so the next click or item tap dismisses it first.
				likePopup = showLikePopup(v, topic.getReplyCount());
				likePopup.setListener(new LikeSelectedCallback(this,
						topic, v));
			}
			break;

		// 重发
		case R.id.btn_send_fial:
			if (v.getTag(R.id.trend_topic_key) != null) {
				Topic topic = (Topic) v.getTag(R.id.trend_topic_key);
				// The row is marked sending (flag 0) at once; TOPIC_SEND_SUC or TOPIC_SEND_FAIL
				// later sets 1 or 2.
				TopicSendManager.getInstance(getActivity()).sendTopic(topic, false);
				topic.setFlag(0);
				topicAdapter.notifyDataSetChanged();
			}
			break;

		case R.id.btn_load:
			listView.startRefresh();
			break;

		case R.id.my_focus_btn:
			// Worker code 0 follows the user; the buttons switch only when its 0 result arrives in
			// onMessage.
			sendWorkerEmptyMessage(0);
			break;

		case R.id.my_unfocus_btn:
			// The dialog is created once and reused; result 53 or 54 closes it and shows the focus
			// or unfocus button again.
			sendWorkerEmptyMessage(1);
			unfocusButton.setVisibility(View.GONE);
			if (unfocusDialog == null) {
				unfocusDialog = new CommonDialog(activity);
				unfocusDialog.setLoading(true, "正在取消关注...");
			}
			unfocusDialog.show();
			break;
		case R.id.my_userHead:

			AppUtils.releasePlayer();

			// Both extras hold the head key path: from currentUser on my page, from
			// viewedUser.getSubtitle() on another page, and empty strings when that user is not
			// loaded.
			Intent intent = new Intent(activity, BigUserImageActivity.class);
			if (isMyPage) {
				if (currentUser != null) {
					intent.putExtra("headSavePath", UserInfoFragment.userDirPath
							+ currentUser.getHeadUrl());
					intent.putExtra("userid", currentUser.getHeadUrl());
				} else {
					intent.putExtra("headSavePath", "");
					intent.putExtra("userid", "");
				}

			} else {
				if (viewedUser != null) {
					intent.putExtra("headSavePath", UserInfoFragment.userDirPath
							+ viewedUser.getSubtitle());
					intent.putExtra("userid", viewedUser.getSubtitle());
				} else {
					intent.putExtra("headSavePath", "");
					intent.putExtra("userid", "");
				}

			}
			startActivity(intent);
			break;

		case R.id.my_focus:
			startActivity(new Intent(getActivity(), AttentionActivity.class));
			break;
		case R.id.my_fans:
			startActivity(new Intent(getActivity(), FansActivity.class));
			break;
		case R.id.my_voiceNum:
			// The menu is centred over the head view and the window is dimmed; the popup's dismiss
			// listener undoes the dimming.
			menuPopup.showAtLocation((View) rootView.findViewById(R.id.my_userHead),
					Gravity.CENTER, 0, 0);
			dimWindow();
			break;

		case R.id.menu_fromCamera:
			takePhoto();
			menuPopup.dismiss();
			break;

		case R.id.menu_FromLib:
			pickImageFromLibrary();
			menuPopup.dismiss();
			break;

		// 说说详情入口
		case R.id.iv_comment:
			if (v.getTag(R.id.trend_topic_key) != null) {
				openTopicDetail((Topic) v
						.getTag(R.id.trend_topic_key));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {

		// Follow succeeded: only the unfocus button stays.
		case 0:
			focusButton.setVisibility(View.GONE);
			unfocusButton.setVisibility(View.VISIBLE);
			break;
		case 7:
			topicAdapter.notifyDataSetInvalidated();
			break;
		// Refresh finished. With the date flag true, now becomes the saved refresh time for
		// adapter and preferences. The guide flag is set on the first run hosted by MainActivity,
		// and GuideMyActivity opens only when that first list is empty.
		case 8:
			if (msg.getData().getBoolean("date")) {
				currentDate = new Date();
				topicAdapter.setCurrentTime(currentDate);
				saveCurrentDate();
			}
			listView.stopRefresh();
			topicAdapter.notifyDataSetInvalidated();
			if (topicAdapter.getCount() > 0) {
				if (rootView != null) {
					rootView.findViewById(R.id.voiceListEmpty)
							.setVisibility(View.INVISIBLE);
					listView.setPullLoadEnabled(true);
					rootView.requestLayout();
				}
				if (!MessagePreferences.getPreferences()
						.isGuideMy()) {
					if (getActivity() instanceof MainActivity) {
						MessagePreferences
								.getPreferences().setGuideMy(
										true);
					}
				}
			} else {
				if (rootView != null) {
					rootView.findViewById(R.id.voiceListEmpty)
							.setVisibility(View.VISIBLE);
				}
				if (!MessagePreferences.getPreferences()
						.isGuideMy()) {
					if (getActivity() instanceof MainActivity) {
						MessagePreferences
								.getPreferences().setGuideMy(
										true);
						Intent intent = new Intent(getActivity(),
								GuideMyActivity.class);
						startActivity(intent);
						getActivity()
								.overridePendingTransition(
										R.anim.fade_in_anim,
										R.anim.fade_cost);
					}
				}
			}

			break;
		// Load-more finished; only the empty view is toggled, the saved refresh time is left
		// alone.
		case 9:
			listView.stopLoadMore();
			topicAdapter.notifyDataSetChanged();
			if (topicAdapter.getCount() > 0) {
				if (rootView != null) {
					rootView.findViewById(R.id.voiceListEmpty)
							.setVisibility(View.INVISIBLE);
				}
			} else {
				if (rootView != null) {
					rootView.findViewById(R.id.voiceListEmpty)
							.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Profile arrived in viewedUser: getWidth() is the fans count, getHeight() focus,
		// getSortOrder() topics and getTitle() the name.
		case 51:
			fansCountText.setText(viewedUser.getWidth() + " 粉丝");
			focusCountText.setText(viewedUser.getHeight() + " 关注");
			topicCountText.setText(viewedUser.getSortOrder() + " 条说说");

			titleView.setTitle(viewedUser.getTitle());

			if (isMyPage == false) {
				// On another user's page no follow button is shown if that user is oneself;
				// otherwise getVisible() true means already followed, so unfocus is offered.
				if (viewedTopic.getTimeStamp() == UserHolder
						.getCurrentUser().getUserId()) {
				} else {
					if (viewedUser.getVisible() == true) {
						unfocusButton.setVisibility(View.VISIBLE);
						focusButton.setVisibility(View.GONE);
					} else {
						unfocusButton.setVisibility(View.GONE);
						focusButton.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// On my page the counts are cached in Mix keyed by userId, inserted when missing
				// and updated otherwise, so initViews can show them before the next network reply.
				Mix mix = MixDao.getInstance().queryFirst(
						"userId=" + viewedUser.getId(), null);
				if (mix == null) {
					mix = new Mix();
					mix.setMixId(viewedUser.getId());
					mix.setType(viewedUser.getWidth());
					mix.setTrackCount(viewedUser.getHeight());
					mix.setPlayCount(viewedUser.getSortOrder());
					MixDao.getInstance().insert(mix);
				} else {
					ContentValues values = new ContentValues();
					values.put("userId", viewedUser.getId());
					values.put("fansCount", viewedUser.getWidth());
					values.put("focusCount", viewedUser.getHeight());
					values.put("topicCount", viewedUser.getSortOrder());
					MixDao.getInstance().update(values,
							"userId=" + viewedUser.getId(), null);
				}
			}

			if (getActivity() != null) {

				// One dimension gives both width and height; this fragment is the callback, and
				// onImageLoaded applies the same row-bytes check to a bitmap that arrives later.
				int screenWidth = getActivity().getResources()
						.getDimensionPixelSize(
								R.dimen.my_userhead_width);
				String headSmallUrl = viewedUser.getSubtitle();
				String headUrl = ImageUrlUtils.getSmallImageUrl(headSmallUrl);
				String headBigUrl = ImageUrlUtils.getTopicImageUrl(headSmallUrl);

				Bitmap b = imageLoader.loadBitmap(activity,
						viewedUser.getSubtitle(), headUrl, headBigUrl, this,
						screenWidth, screenWidth);
				if (b != null && b.getRowBytes() > 1) {
					userHeadImage.setImageBitmap(ImageCropUtils.toRoundCorner(b));
				}

				sexImage.setVisibility(View.VISIBLE);
				// Here the sex code is getImageUrl(): "m" picks the male icon and every other
				// value the female one.
				if ("m".equals(viewedUser.getImageUrl())) {
					sexImage.setImageResource(R.drawable.m);
				} else {
					sexImage.setImageResource(R.drawable.f);
				}

				// If the server's name or head key for oneself differs from the local user, both
				// are updated in memory and in the users table, and CHANGE_HEAD makes the receiver
				// redraw the header and run worker code 3.
				if (viewedUser.getId() == currentUser.getUserId()) {
					if (viewedUser.getTitle().equals(
							currentUser.getUserName()) == false
							|| viewedUser.getSubtitle().equals(
									currentUser.getHeadUrl()) == false) {
						currentUser.setUserName(viewedUser.getTitle());
						currentUser.setHeadUrl(viewedUser.getSubtitle());

						ContentValues values = new ContentValues();
						values.put("userName", currentUser.getUserName());
						values.put("userHeadUrl", currentUser.getHeadUrl());
						UserDao.getInstance()
								.updateUsers(
										values,
										"userId="
												+ currentUser.getUserId(),
										null);

						Intent intent1 = new Intent(
								MyReceiver.CHANGE_HEAD);
						activity.sendBroadcast(intent1);
					}
				}
			}
			break;

		case 52:
			showToast("获取用户信息失败");
			break;

		// Unfollow succeeded; the worker has already deleted that user's cached topics.
		case 53:
			if (unfocusDialog != null)
				unfocusDialog.dismiss();
			showToast("取消关注成功");
			focusButton.setVisibility(View.VISIBLE);
			break;

		case 54:
			if (unfocusDialog != null)
				unfocusDialog.dismiss();
			showToast("取消关注失败");
			unfocusButton.setVisibility(View.VISIBLE);
			break;

		// 合并网络与数据库的topics
		case 16:
			Bundle bundle = msg.getData();
			int addIndex = bundle.getInt("topic_data_index");
			List<Topic> topics = bundle.getParcelableArrayList("topic_data");
			if (addIndex == -1) {
				topicAdapter.addTopics(topics);
				if (topics.size() >= 5) {
					listView.setFooterEmpty(false);
				} else {
					listView.setFooterEmpty(true);
				}
				sendEmptyMessage(9);
			} else {
				if (topics.size() >= 5) {
					listView.setFooterEmpty(false);
				} else {
					listView.setFooterEmpty(true);
				}
				topicAdapter.isOverLimit().clear();
				topicAdapter.addTopics(topics);
				if (isMyPage) {
					List<Topic> databaseTopics = TopicDao.getInstance()
							.queryUserFeeds(currentUser.getUserId());

					markLocalTopics(databaseTopics);
					topicAdapter.addTopicsAt(addIndex, databaseTopics);
				}
				listView.showFooter();
				Message completedMsg = new Message();
				Bundle completedBundle = new Bundle();
				completedBundle.putBoolean("date", true);
				completedMsg.setData(completedBundle);

				completedMsg.what = 8;
				sendMessage(completedMsg);
			}
			break;
		case 20:

			// Message 22 asks the worker for topics from index 0, using the saved refresh time as
			// timestamp.
			long currentTime = getCurrentDate().getTime();

			Message message = new Message();
			Bundle data = new Bundle();
			data.putLong("topic_userid", viewedUserId);
			data.putInt("topic_data_index", 0);
			data.putLong("topic_data_timestamp", currentTime);
			message.setData(data);
			message.what = 22;
			workHandler.sendMessage(message);
			break;
		case 17:
			String promoption = msg.getData().getString(
					"sysstem_prompt_key");
			Toast.makeText(getActivity(), promoption, Toast.LENGTH_LONG).show();
			break;

		case 19:
			listView.startRefresh();
			break;
		}
	}

	@Override
	public void onImageLoaded(Bitmap b, String key) {
		// Accepts only bitmaps with more than one byte per row, the same test as message 51.
		if (b != null && b.getRowBytes() > 1) {
			userHeadImage.setImageBitmap(ImageCropUtils.toRoundCorner(b));
		}
	}

	@Override
	protected void handleWorkerMessage(Message message) {
		// Codes 0 to 3 match the numbers this class passes to sendWorkerEmptyMessage; results are
		// sent back as numbered messages.
		switch (message.what) {
		case 0:
			MessageApi messageApi = new MessageApi(activity);
			try {
				// The current user follows the id from viewedTopic; on an exception only the stack
				// trace is printed and the buttons stay as they are.
				if (messageApi.sendFollowAction(
						currentUser.getUserId(),
						viewedTopic.getTimeStamp(), -1,
						2).isFollowed()) {
					handler.sendEmptyMessage(0);
				}
			} catch (RequestException e) {
				e.printStackTrace();
			}
			break;

		case 1:
			FansRequest fansRequest = new FansRequest(activity);

			try {
				// Success deletes the cached topics of the unfollowed user and sends 53; a failed
				// result or an exception sends 54.
				if (fansRequest.queryRelation(
						currentUser.getUserId(),
						viewedTopic.getTimeStamp()).isSuccess()) {
					TopicDao.getInstance().deleteByUserId(
							viewedTopic.getTimeStamp());
					sendEmptyMessage(53);
				} else {
					sendEmptyMessage(54);
				}
			} catch (RequestException e) {
				sendEmptyMessage(54);
				e.printStackTrace();
			}
			break;

		case 2:
			ProfileApi request = new ProfileApi();
			ProfileApi.ProfileResult result = request.requestProfile(
					currentUser.getUserId(), viewedUserId);

			boolean isSuccess = result.isSuccess();
			if (isSuccess) {
				// viewedUser is set here before 51 is sent, so the code handling 51 reads the new
				// profile.
				viewedUser = result.getProfile();
				sendEmptyMessage(51);
			} else {
				sendEmptyMessage(52);
			}
			break;

		case 3:

			// Rewrites cached comments so the current user's new name and head key show both where
			// they wrote and where they were replied to.
			ContentValues values3 = new ContentValues();

			values3.put("fromUserName", currentUser.getUserName());
			values3.put("fromUserHeadKey", currentUser.getHeadUrl());
			CommentDao.getInstance().updateComment(values3,
					"fromUserKey=" + currentUser.getUserId(), null);

			ContentValues values4 = new ContentValues();
			values4.put("beReplyUserName", currentUser.getUserName());
			CommentDao.getInstance().updateComment(values4,
					"beReplyUserKey=" + currentUser.getUserId(), null);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		if (likePopup != null && likePopup.isShowing()) {
			likePopup.dismiss();
			return;
		}

		// Positions 0 and 1 and the last one are not topic rows. Other positions are shifted by
		// the header count; for example position 3 with 2 headers opens topic 1.
		if (i == 0 || i == 1 || i == listView.getCount() - 1) {// 加载更多按钮
			return;
		}

		openTopicDetail(topicAdapter.getTopic(i
				- listView.getHeaderViewsCount()));
	}

	private void openTopicDetail(Topic topic) {
		// Global id 0 means the topic is not on the server yet; flag 0 (sending) and 2 (failed)
		// each get a toast, and any other flag does nothing.
		if (topic.getGlobalId() != 0) {
			AppUtils.releasePlayer();
			Intent intent = new Intent(getActivity(),
					VoiceInfoFragmentActivity.class);
			intent.putExtra("topic_key", (Parcelable) topic);
			startActivity(intent);
		} else {
			if (topic.getFlag() == 0) {
				showToast("说说发送中,不能查看详情页");
			} else if (topic.getFlag() == 2) {
				showToast("说说发送失败,不能查看详情页");
			}
		}
	}

	/**
	 * Topics are matched by getTitle() for send states and by global id for delete and comment
	 * updates.
	 */
	public class MyReceiver extends BroadcastReceiver {
		public final static String CHANGE_HEAD = "com.zaltatro.community.change_head";
		public final static String DELETE_TOPIC = "com.zaltatro.community.delete_topic";
		public final static String TOPIC_SEND = "com.zaltatro.community.topic_send";
		public final static String TOPIC_SEND_SUC = "com.zaltatro.community.topic_send_success";
		public final static String TOPIC_SEND_FAIL = "com.zaltatro.community.topic_send_fail";
		public final static String TOPIC_COMMENT_ACTION = "com.zaltatro.community.trend_update_comments";
		public final static String TOPIC_AGAIN_SEND = "com.zaltatro.community.topic_again_send";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(CHANGE_HEAD)) {
				if (userHeadImage != null
						&& titleView != null
						&& currentUser != null) {
					String headPath = UserInfoFragment.userDirPath
							+ currentUser.getHeadUrl();
					// With no head key there is no picture: the head shown stays.
					if (!TextUtils.isEmpty(currentUser.getHeadUrl())) {
						userHeadImage.setImageBitmap(ImageCropUtils
								.toRoundCorner(ImageCropUtils.decodeFile(headPath)));
					}

					titleView.setTitle(currentUser.getUserName());
				}
				topicAdapter.notifyDataSetChanged();
				sendWorkerEmptyMessage(3);
			} else if (action.equals(DELETE_TOPIC)) {
				// Ignored until the profile has loaded, since the topic count lives in viewedUser.
				// Example: a count of 10 becomes 9, and on my page the cached Mix count drops by
				// one too.
				if (viewedUser == null) {
					return;
				}
				long topicId = intent.getLongExtra("topicid", -1);
				removeTopicById(topicId);
				viewedUser.setSortOrder(viewedUser.getSortOrder() - 1);
				topicCountText.setText(viewedUser.getSortOrder() + " 条说说");
				if (isMyPage) {
					Mix mixData = MixDao.getInstance().queryFirst(
							"userId=" + currentUser.getUserId(), null);
					if (mixData != null) {
						mixData.setPlayCount(mixData.getPlayCount() - 1);
						ContentValues values = new ContentValues();
						values.put("topicCount", mixData.getPlayCount());
						MixDao.getInstance().update(values,
								"userId=" + viewedUser.getId(), null);
					}
				}
			} else if (action.equals(TOPIC_SEND)) {
				// A new topic goes to the top with flag 0, and now becomes the saved refresh time.
				Topic topic = intent.getParcelableExtra("topic_key");
				currentDate = new Date();
				topicAdapter.setCurrentTime(currentDate);
				saveCurrentDate();
				topic.setFlag(0);
				topicAdapter.isOverLimit().add(0, topic);
				topicAdapter.notifyDataSetChanged();
			} else if (action.equals(TOPIC_SEND_SUC)) {
				// The first topic with the same title is replaced by a copy of the broadcast topic
				// with flag 1; later matches are left as they are.
				Topic currentTopic = intent.getParcelableExtra("topic_key");
				List<Topic> topics = topicAdapter.isOverLimit();
				for (int i = 0; i < topics.size(); i++) {
					if (topics.get(i).getTitle()
							.equals(currentTopic.getTitle())) {
						Topic topic = currentTopic.copy();
						topic.setFlag(1);
						topicAdapter.isOverLimit().set(i, topic);
						topicAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action.equals(TOPIC_SEND_FAIL)) {
				// Failed send: the matching row gets flag 2.
				Topic topic = intent.getParcelableExtra("topic_key");
				updateTopicState(topic.getTitle(), 2);
			} else if (TOPIC_COMMENT_ACTION.equals(action)) {
				// The new reply count is stored through setStatus on the topic with that global
				// id; unknown ids are ignored.
				long topicId = intent.getLongExtra("topicKeyLong", -1);
				int replyNum = intent.getIntExtra("replyNum", 0);
				Topic topic = findTopicByIdOrNull(topicId);
				if (topic != null) {
					topic.setStatus(replyNum);
					topicAdapter.notifyDataSetChanged();
				}

			} else if (TOPIC_AGAIN_SEND.equals(action)) {
				// Resend started elsewhere: the matching row goes back to flag 0.
				Topic topic = intent.getParcelableExtra("topic_key");
				if (topic != null) {
					updateTopicState(topic.getTitle(), 0);
				}
			}

		}
	}

	/**
	 * Loads the saved refresh time into the same currentDate object when one exists, so every
	 * holder of that instance sees the new time.
	 */
	private Date getCurrentDate() {
		long date = TrendPreferences.getPreferences()
				.getMyfragDate();
		if (currentDate == null) {
			currentDate = new Date(date);
		} else {
			currentDate.setTime(date);
		}
		return currentDate;
	}

	/**
	 * Saves the time held in currentDate, using now if none exists yet.
	 */
	private void saveCurrentDate() {
		if (currentDate == null) {
			currentDate = new Date();
		}
		TrendPreferences.getPreferences().setMyfragDate(
				currentDate.getTime());
	}

	/**
	 * State values used in this class: 0 sending, 1 sent, 2 failed. A title with no match changes
	 * nothing.
	 */
	private void updateTopicState(String topicId, int state) {
		Topic topic = findTopicByKey(topicId);
		if (topic != null) {
			topic.setFlag(state);
			topicAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the first topic whose title equals the key, or null.
	 */
	private Topic findTopicByKey(String topicId) {
		List<Topic> topics = topicAdapter.isOverLimit();
		for (int i = 0; i < topics.size(); i++) {
			if (topics.get(i).getTitle().equals(topicId)) {
				return topics.get(i);
			}
		}
		return null;
	}

	private Topic findTopicById(long topicId) {
		List<Topic> topics = topicAdapter.isOverLimit();
		for (int i = 0; i < topics.size(); i++) {
			if (topics.get(i).getGlobalId() == topicId) {
				return topics.get(i);
			}
		}
		return null;
	}

	private void removeTopicById(long topicId) {
		Topic topic = findTopicById(topicId);
		if (topic != null) {
			topicAdapter.isOverLimit().remove(topic);
			topicAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only local topics (global id 0 or less) are marked: those whose topic id is still in the
	 * send manager's pending keys are sending (0), the rest failed (2).
	 */
	private void markLocalTopics(List<Topic> topics) {
		for (Topic topic : topics) {
			if (topic.getGlobalId() <= 0) {
				if (TopicSendManager.getInstance(getActivity()).getPendingKeys().get(
						topic.getTopicId()) == null) {
					topic.setFlag(2);
				} else {
					topic.setFlag(0);
				}
			}
		}
	}

	/**
	 * Returns the first topic with that global id, or null.
	 */
	private Topic findTopicByIdOrNull(long topicId) {
		List<Topic> topics = topicAdapter.isOverLimit();
		for (int i = 0; i < topics.size(); i++) {
			if (topics.get(i).getGlobalId() == topicId) {
				return topics.get(i);
			}
		}
		return null;
	}

	/**
	 * activity is set in onActivityCreated and menuPopup in initMenuPopup; both are used only
	 * after that.
	 */
	Activity activity;
	PopupWindow menuPopup;
	private View menuView;

	/**
	 * Both title listeners are created with the fragment and keep a reference to it.
	 */
	TitleView.OnRightClickListener settingsClickListener = new SettingClickListener(
			this);

	TitleView.OnLeftClickListener otherTitleListener = new BackClickListener(this);

	private void initMenuPopup() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;

		menuPopup = new PopupWindow(activity);
		menuPopup.setContentView(menuView);
		menuPopup.setAnimationStyle(R.style.Animation_Menu);
		menuPopup.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		// The menu takes 80% of the screen width, for example 864 px on a 1080 px screen.
		menuPopup.setWidth((int) (width * 0.8));
		menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setTouchable(true);
		menuPopup.setOutsideTouchable(true);
		menuPopup.setFocusable(true);

		// 处理点击外部事件
		menuPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					menuPopup.dismiss();
					return true;
				}
				return false;
			}
		});

		// Every dismissal, whether from an item, an outside touch or back, passes through here and
		// restores the window.
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				restoreWindowAlpha();
			}
		});
	}

	/**
	 * Undoes dimWindow by setting both alpha and dim amount back to 1.
	 */
	final void restoreWindowAlpha() {
		WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1.0f;
		activity.getWindow().setAttributes(lp);
	}

	// 按下时的高亮效果
	View.OnTouchListener menuTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			handleMenuTouch(v, event);
			return false;
		}
	};

	void handleMenuTouch(View v, MotionEvent event) {

		final float x = event.getX(), y = event.getY();

		// Masking with ACTION_MASK drops the pointer index bits, so multi-touch actions match the
		// cases below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			// 按下按钮
			v.setBackgroundResource(R.drawable.menu_touch);
			break;

		case MotionEvent.ACTION_MOVE:
			int ix = (int) x;
			int iy = (int) y;

			int width = v.getWidth();
			int height = v.getHeight();

			// The highlight follows the finger: a move outside the view clears it and a move back
			// restores it. Example: width 200 and x 250 clears it.
			if (ix < 0 || ix > width || iy < 0 || iy > height) {
				// 移开按钮
				v.setBackgroundResource(android.R.color.transparent);
			} else {
				// 滑回按钮
				v.setBackgroundResource(R.drawable.menu_touch);
			}

			break;

		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:

			// 松开按钮

			v.setBackgroundResource(android.R.color.transparent);
			break;
		case MotionEvent.ACTION_UP:
			// 松开按钮

			v.setBackgroundResource(android.R.color.transparent);
			break;

		}
	}

	/**
	 * Dims the window to 0.4 while the photo menu is open.
	 */
	private void dimWindow() {
		WindowManager.LayoutParams lp = activity.getWindow()
				.getAttributes();
		lp.alpha = 0.4f;
		lp.dimAmount = 0.4f;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Request 11 is started only if some app can pick an image; otherwise nothing happens.
	 */
	public void pickImageFromLibrary() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if (hasActivityFor(activity, intent))
			startActivityForResult(intent, 11);
	}

	public void takePhoto() {
		// 删除bgTempPath
		FileUtils.deleteRecursively(bgTempPath);

		// The camera writes to bgTempPath through EXTRA_OUTPUT, under request code 12.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(bgTempPath)));

		cameraPending = true;
		startActivityForResult(intent, 12);
	}

	public static boolean hasActivityFor(Context context, Intent intent) {
		return context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 (library pick) sends the chosen image to the crop screen as request 13; 13
		// handles the crop result.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 11:
			if (data != null) {
				Intent intent = buildCropIntent(activity);
				intent.setData(data.getData());
				startActivityForResult(intent, 13);
			}
			break;

		case 13:
			if (data == null) {
				showToast("图片不可用");
				return;
			}

			String action = data.getAction();
			Bitmap bm = null;
			// The crop returns either an inline bitmap in the "data" extra or a Uri string as the
			// action; that Uri's image is read and then deleted, and a read failure leaves bm
			// null.
			if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
				bm = (Bitmap) data.getExtras().get("data");
			} else {
				Uri uri = Uri.parse(action);
				try {
					bm = MediaStore.Images.Media.getBitmap(
							activity.getContentResolver(), uri);
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}

				activity.getContentResolver().delete(uri, null, null);
			}

			// The previous head bitmap is recycled only after a new one has replaced it, unless it
			// is the default one the header shows. If decoding fails, the old one is kept.
			Bitmap old = headBitmap;
			// The new bitmap is saved to headTempPath and becomes headBitmap.
			if (bm != null) {
				ImageCropUtils.toRoundCorner(bm);
				ImageCropUtils.saveBitmap(headTempPath, bm);
				headBitmap = bm;

				if (old != null && old != defaultHeadBitmap) {
					old.recycle();
				}
			}
			break;
		}
	}

	/**
	 * Asks for a square 1:1 crop scaled to 400 by 400 pixels, with face detection off.
	 */
	public static Intent buildCropIntent(Activity cxt) {
		Intent intent = new Intent(cxt, CropImage.class);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("setWallpaper", false);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/**
	 * 显示点赞popup
	 * 
	 * @param fatherView
	 *            点赞按钮所属的view
	 */
	private PopupLikeView showLikePopup(View fatherView, int likeCount) {

		// Rows without a like layout tag get no popup, and null is returned.
		if (fatherView.getTag(R.id.trend_like_view_key) == null) {
			return null;
		}
		boolean isShowUp = true;

		View layout = (View) fatherView
				.getTag(R.id.trend_like_view_key);

		int[] likeViewLocation = new int[2];
		int[] layoutLocation = new int[2];
		View likeView = fatherView.findViewById(R.id.iv_like);
		likeView.getLocationOnScreen(likeViewLocation);
		layout.getLocationOnScreen(layoutLocation);

		// The popup goes below the like icon unless it would pass the screen bottom, then above
		// it. Example: icon top 1700, height 60, popup 200, screen 1920: 1960 is too low, so y
		// becomes 1500.
		int y = likeViewLocation[1] + likeView.getHeight();

		if (y + PopupLikeView.getPopupHeight(getActivity()) > AppUtils
				.getScreenSize((Context) getActivity())[1]) {
			y = likeViewLocation[1]
					- PopupLikeView.getPopupHeight(getActivity());
			isShowUp = false;
		}

		PopupLikeView likePopupView = PopupLikeView.create(getActivity(),
				likeCount, isShowUp);

		// The popup is right-aligned with the row layout, and the arrow points at the icon centre.
		// Example: layout at 0 and 1080 wide with a 400 popup gives x 680; an icon at 900, 60
		// wide, gives offset 250.
		int x = layoutLocation[0] + layout.getWidth()
				- likePopupView.getWidth();
		likePopupView.showAtLocation(likeView, Gravity.LEFT
				| Gravity.TOP, x, y);
		int arrowOffset = likeViewLocation[0] + likeView.getWidth() / 2 - x;
		likePopupView.setArrowOffset(arrowOffset);
		return likePopupView;
	}
}
