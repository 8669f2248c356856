/*
 * Shows a pull-to-refresh list of recent topics that can be filtered from a popup under the title
 * button. User actions post messages to workerHandler: code 2 for a refresh, 3 for loading more,
 * and 4 for a like. handleWorkerMessage runs the TopicApi or LikeApi call and posts results back
 * through handler as codes 16, 17 or 9. onMessage then fills the adapter and sends 8 or 9 to stop
 * the list indicators and toggle the empty view. filterType is set by the filter clicks and read
 * by the load methods and by updateTitle. The nearby filter goes through BaiduLocationHelper with
 * a callback object.
 */
package com.zaltatro.community.discover;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.mycenter.UserInfoActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.community.views.PopupLikeView;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.community.views.XListView;
import com.zaltatro.community.voicecenter.TopicListAdapter;
import com.zaltatro.community.voicecenter.api.LikeApi;
import com.zaltatro.community.voicecenter.api.TopicApi;
import com.zaltatro.community.voicecenter.voiceinfo.VoiceInfoFragmentActivity;
import com.zaltatro.framework.component.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.location.BaiduLocationHelper;
import com.zaltatro.framework.location.LocationCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LatestTalkFragmentActivity extends BaseCommonTitleFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
		XListView.XListViewListener {

	private PopupFilterView filterPopup;
	private Date refreshDate;
	private TextView emptyText;
	private PopupLikeView likePopup;
	private String logTag = "LatestTalkFragmentActivity";

	/**
	 * 1-最新说说 ，2-只看男生 ，3-只看女生 ，4-只看同城(先请求用户位置再获取对应的附近说说)
	 */
	int filterType = 1;
	/**
	 * Sent, together with the fields below, only with filter-type-4 requests. None of the location
	 * fields below is assigned within this class.
	 */
	private String country="中国";;
	String province;
	String city;
	String district;
	double longitude=360.0;
	double latitude=360.0;

	/**
	 * Package-private. Dismissed when a topic result arrives in onMessage.
	 */
	CommonDialog locationDialog;
	private CommonDialog dataDialog;
	XListView listView;
	TopicListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_latest_talk);
		initViews();
	}

	private void initViews() {
		updateTitle();
		listView = (XListView) findViewById(R.id.voiceListView);
		listView.setXListViewListener(this);
		listView.setAutoLoadEnabled(true);
		listView.setOnItemClickListener(this);
		// The footer and pull-to-load stay off until messages 8 or 9 find the adapter non-empty.
		listView.setFooterEmpty(true);
		// 禁止上拉加载更多
		listView.setPullLoadEnabled(false);

		adapter = new TopicListAdapter(this);
		adapter.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		emptyText = (TextView) findViewById(R.id.txt_empty);

		refreshDate = resetRefreshDate();
		listView.setHeaderTime(TimeFormatUtils.formatDate("MM-dd HH:mm", refreshDate.getTime()));
		// Starts the first load. The listener was registered above, so the list is ready to
		// receive the result.
		reloadData();
		titleButton.setText(R.string.latest_talk_filter);
		titleButton.setBackgroundResource(R.drawable.btn_filter_selector);
		titleButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		Drawable drawable = getResources().getDrawable(R.drawable.filter_arrow_selector);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		titleButton.setCompoundDrawables(null, null, drawable, null);
		titleButton.setCompoundDrawablePadding(AppUtils.dpToPx(this, 3f));
		titleButton.setSelected(false);
		titleButton.setPadding(0, 0, AppUtils.dpToPx(this, 5f), 0);
	}

	/**
	 * A filterType outside 1–4 leaves the current title unchanged.
	 */
	private void updateTitle() {
		switch (filterType) {
		case 1:
			setTitleText("最新说说");
			break;
		case 2:
			setTitleText("只看男生");
			break;
		case 3:
			setTitleText("只看女生");
			break;
		case 4:
			setTitleText("只看同城");
			break;
		}
	}

	/**
	 * Stops any running indicators before queuing a fresh request. A new loading dialog is created
	 * on every call.
	 */
	private void reloadData() {
		showDataDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		onRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.cancelImageLoads();
	}

	@Override
	protected void shouldStopPlayer() {
		finish();
	}
	
	@Override
	public void onDismiss() {
		// Clearing the selected state lets the next title click open the filter popup again.
		titleButton.setSelected(false);
	}
	
	@Override
	protected void onTitleButtonClicked() {
		// The selected state acts as an open flag. While it is set, clicks do nothing until
		// onDismiss clears it.
		if (!titleButton.isSelected()) {
			// 筛选按钮
			if (filterPopup == null) {
				filterPopup = PopupFilterView.create(this, this);
				filterPopup.setOnDismissListener(this);
			}
			if (!filterPopup.isShowing()) {
				int titleBarWidth = findViewById(R.id.common_title_bar).getWidth();
				int popupWidth = filterPopup.getWidth();
				// Right-aligns the popup with the title bar. For example, a bar 720 wide and a
				// popup 300 wide give xoff 420.
				int xoff = titleBarWidth - popupWidth;
				filterPopup.showAsDropDown(findViewById(R.id.common_title_bar), xoff, 0);
			}

			titleButton.setSelected(true);
		}
	}
	
	

	@Override
	protected void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case 2:
			long requestSinceKey = msg.getData().getLong("since_key");
			// onRefresh sends -1, which is turned into 0 here before the request. If the request
			// throws, topics stays null, and onMessage reads null as a failed load.
			requestSinceKey = requestSinceKey == -1 ? 0 : requestSinceKey;
			List topics = null;
			try {
				topics = this.loadTopicsSince(requestSinceKey).getTopics();
			} catch (RequestException e) {
				e.printStackTrace();
			}
			sendTopicsMessage(topics, 0);
			break;
		case 3:
			long lastKeyBefore = msg.getData().getLong("last_key");
			try {
				TopicApi.TopicParser result = this.loadTopicsBefore(lastKeyBefore);
				List topicsBefore = result.getTopics();
				// On success a null list becomes empty, so onMessage can call size(). Both failure
				// paths show a toast and send 9, which stops the load-more indicator.
				if (result.isSuccess()) {
					if (topicsBefore == null) {
						topicsBefore = new ArrayList();
					}
					sendTopicsMessage(topicsBefore, -1);
				} else {
					sendPromptMessage("加载失败!");
					handler.sendEmptyMessage(9);
				}
			} catch (RequestException e) {
				e.printStackTrace();
				sendPromptMessage("加载失败!");
				handler.sendEmptyMessage(9);
			}
			break;

		case 4:
			likeTopic(msg);
			break;

		}
	}

	/**
	 * Requests page size 10 with 0 as the "before" key. Filters 1–3 pass filterType to the server
	 * as is. Filter 4 sends the location fields instead. Any other filterType returns null.
	 */
	private TopicApi.TopicParser loadTopicsSince(long requestSinceKey) throws RequestException {
		TopicApi.TopicParser result = null;
		switch (filterType) {
		case 1:
		case 2:
		case 3:
			result = TopicApi.getInstance().getNearbyTopics(UserHolder.getCurrentUser().getUserId(), filterType, 0, requestSinceKey, 10);
			break;
		case 4:
			result = TopicApi.getInstance().getNearbyTopicsByLocation(UserHolder.getCurrentUser().getUserId(), 0, requestSinceKey, 10, country, province, city, district, longitude, latitude);
			break;
		}
		return result;
	}
	
	/**
	 * Mirror of loadTopicsSince: the key goes in the "before" slot and 0 in the "since" slot.
	 */
	private TopicApi.TopicParser loadTopicsBefore(long lastKeyBefore) throws RequestException {
		TopicApi.TopicParser result = null;
		switch (filterType) {
		case 1:
		case 2:
		case 3:
			result = TopicApi.getInstance().getNearbyTopics(UserHolder.getCurrentUser().getUserId(), filterType, lastKeyBefore, 0, 10);
			break;
		case 4:
			result = TopicApi.getInstance().getNearbyTopicsByLocation(UserHolder.getCurrentUser().getUserId(), lastKeyBefore, 0, 10, country, province, city, district, longitude, latitude);
			break;
		}
		return result;
	}

	/**
	 * Reads the topic's owner id, like type and Parcelable topic from the bundle built by the like
	 * listener, then queries LikeApi with the topic's global id and timestamp.
	 */
	private void likeTopic(Message msg) {
		final long kgUserId = msg.getData().getLong("topic_userid"); // 说说的用户ID
		final String userIdHeadKey = msg.getData().getString("topic_userid_headKey");
		final String likeType = msg.getData().getString("topic_like_type"); // 喜欢的类型
		final Topic topic = (Topic) msg.getData().getParcelable("topic"); // 喜欢的说说话题
		long globalCollectionId = topic.getGlobalId(); // 喜欢的Id
		try {
			LikeApi.getInstance().getUserLikeStatus(kgUserId, topic.getTimeStamp(), globalCollectionId,
					likeType);
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}

	private void sendPromptMessage(String message) {
		Bundle b = new Bundle();
		// The key must match the one read in onMessage case 17.
		b.putString("sysstem_prompt_key", message);
		Message msg = new Message();
		msg.setData(b);
		msg.what = 17;
		handler.sendMessage(msg);
	}

	/**
	 * An index of -1 means append to the list. Any other value is the insert position for
	 * addTopicsAt. topics must be null or an ArrayList because of the cast.
	 */
	private void sendTopicsMessage(List topics, int i) {
		Bundle b = new Bundle();
		b.putParcelableArrayList("topic_data", (ArrayList) topics);
		b.putInt("topic_data_index", i);
		Message msg = new Message();
		msg.what = 16;
		msg.setData(b);
		handler.sendMessage(msg);
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case 16:
			int type = msg.getData().getInt("topic_data_index");
			List topicsList = msg.getData().getParcelableArrayList("topic_data");
			// Append path. A full page of 10 or more turns the load-more footer on, and a shorter
			// page marks the end.
			if (type == -1) {
				adapter.addTopics(topicsList);
				if (topicsList.size() >= 10) {
					listView.setFooterEmpty(false);
				} else {
					listView.setFooterEmpty(true);
				}
				handler.sendEmptyMessage(9);
			} else {
				// A null list means the refresh failed. It is inserted as empty, and the empty
				// view's text is switched to the failure message.
				if (topicsList == null) {
					listView.setFooterEmpty(true);
					topicsList = new ArrayList();
					emptyText.setText("加载失败，请稍后再试！");
				} else if (topicsList.size() >= 10) {
					listView.setFooterEmpty(false);
				} else {
					listView.setFooterEmpty(true);
				}
				adapter.isOverLimit().clear();
				adapter.addTopicsAt(type, topicsList);

				// Message 8 with date=true records this moment as the new refresh time.
				Message temp = new Message();
				Bundle b = new Bundle();
				b.putBoolean("date", true);
				temp.setData(b);
				temp.what = 8;
				handler.sendMessage(temp);
			}
			// 隐藏提示
			if ((dataDialog != null) && dataDialog.isShowing()) {
				dataDialog.dismiss();
			}
			if ((locationDialog != null) && locationDialog.isShowing()) {
				locationDialog.dismiss();
			}

			// Re-applies the title for the current filterType, replacing any title onClick set.
			updateTitle();
			break;

		case 17:
			Toast.makeText(this, msg.getData().getString("sysstem_prompt_key"), Toast.LENGTH_LONG).show();
			break;
		case 8: // 停止下拉刷新
			if (msg.getData().getBoolean("date")) {
				refreshDate = new Date();
				adapter.setCurrentTime(refreshDate);
			}
			listView.stopRefresh();
			// After a refresh the list jumps back to the top. Pull-to-load is allowed only when
			// the adapter has rows.
			listView.setSelection(0);
			adapter.notifyDataSetInvalidated();

			if (adapter.getCount() <= 0) {
				findViewById(R.id.voiceListEmpty).setVisibility(View.VISIBLE);
				listView.setPullLoadEnabled(false); // 如果列表为空，不需要显示loadmore View
				listView.requestLayout();
			} else {
				findViewById(R.id.voiceListEmpty).setVisibility(View.INVISIBLE);
				listView.setPullLoadEnabled(true);
				listView.requestLayout();
			}
			break;

		case 9: // 停止获取更多数据
			// Ends a load-more. It uses notifyDataSetChanged, unlike case 8, so the scroll
			// position is kept.
			listView.stopLoadMore();
			adapter.notifyDataSetChanged();

			if (adapter.getCount() <= 0) {
				findViewById(R.id.voiceListEmpty).setVisibility(View.VISIBLE);
				listView.setPullLoadEnabled(false); // 如果列表为空，不需要显示loadmore View
				listView.requestLayout();
			} else {
				findViewById(R.id.voiceListEmpty).setVisibility(View.INVISIBLE);
				listView.setPullLoadEnabled(true);
				listView.requestLayout();
			}
			break;
		}
	}

	private Date resetRefreshDate() {
		refreshDate = new Date();
		return refreshDate;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if ((likePopup != null) && likePopup.isShowing()) {
			likePopup.dismiss();
		} else {
			// The last position belongs to the list's footer row, so it opens nothing.
			if (position == (listView.getCount() - 1)) { // ListView底部隐藏的Item
				return;
			}
			// Adapter positions exclude header rows, so the header count is subtracted.
			Topic topic = adapter.getTopic(position - listView.getHeaderViewsCount());
			AppUtils.releasePlayer();
			Intent intent = new Intent(this, VoiceInfoFragmentActivity.class);
			intent.putExtra("topic_key", (Parcelable) topic);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// While the like popup is open, any click only closes it.
		if ((likePopup != null) && likePopup.isShowing()) {
			likePopup.dismiss();
		} else {
			switch (v.getId()) {
			case R.id.click_userinfo:
				// 点击用户信息
				if (v.getTag(R.id.trend_topic_key) != null) {
					Topic t = (Topic) (v.getTag(R.id.trend_topic_key));
					Intent userIntent = new Intent(this, UserInfoActivity.class);
					userIntent.putExtra("topic_key", (Parcelable) t);
					startActivity(userIntent);
				}
				break;

			case R.id.voiceview:
				if (v.getTag(R.id.trend_topic_key) != null) {
					Topic topic = (Topic) (v.getTag(R.id.trend_topic_key));
					// 点击说说播放声音
					AudioRouteUtil.toggleVoice((VoiceView) v, topic.getTitle());
				}
				break;
			case R.id.ll_layout_like:
				// 喜欢说说
				if (v.getTag(R.id.trend_topic_key) != null) {
					Topic topicLike = (Topic) (v.getTag(R.id.trend_topic_key));
					likePopup = showLikePopup(v, topicLike.getReplyCount());
					likePopup.setListener(new TopicLikeListener(this, topicLike, v));
				}
				break;

			// Each gender or latest filter sets filterType, reloads, and closes the popup. The
			// nearby filter below only starts a location request and does not change filterType
			// here.
			case R.id.latest_talk_filter: // 最新说说
				filterType = 1;
				this.setTitleText(R.string.home_latest_talk_filter);
				reloadData();
				if (filterPopup != null) {
					filterPopup.dismiss();
				}
				titleButton.setSelected(false);
				break;
			case R.id.male_talk_filter: // 男说说
				filterType = 2;
				reloadData();
				if (filterPopup != null) {
					filterPopup.dismiss();
				}
				titleButton.setSelected(false);
				break;
			case R.id.female_talk_filter: // 女说说
				filterType = 3;
				reloadData();
				if (filterPopup != null) {
					filterPopup.dismiss();
				}
				titleButton.setSelected(false);
				break;
			case R.id.roundlocal_talk_filter://附近说说
				requestNearbyTopics();
				if (filterPopup != null) {
					filterPopup.dismiss();
				}
				titleButton.setSelected(false);
				break;
			case R.id.iv_comment:
				// 点击评论
				if (v.getTag(R.id.trend_topic_key) != null) {
					Topic topic = (Topic) (v.getTag(R.id.trend_topic_key));
					AppUtils.releasePlayer();
					Intent intent = new Intent(this, VoiceInfoFragmentActivity.class);
					intent.putExtra("topic_key", (Parcelable) topic);
					startActivity(intent);
				}
				break;
			}
		}

	}
	/**
	 * This method will be invoked when the list should be refreshed.
	 */
	@Override
	public void onRefresh() {
		// The since key -1 means "latest". The empty view is hidden while loading, and its text is
		// reset to the no-results hint.
		Log.v(logTag, "onRefresh");
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putLong("since_key", -1l);
		msg.setData(b);
		msg.what = 2;
		workerHandler.sendMessage(msg);
		findViewById(R.id.voiceListEmpty).setVisibility(View.INVISIBLE);
		emptyText.setText("当前筛选结果暂无数据，请试试其他条件");
	}

	/**
	 * This method will be invoked when the list should be loaded more data.
	 */
	@Override
	public void onLoadMore() {
		Log.v(logTag, "onLoadMore");
		long lastKey = -1;
		// Scans from the end, skipping entries with globalId -1. If none are found, -1 is sent as
		// the key; case 3 passes it on unchanged, unlike case 2.
		for (int i = (adapter.getCount() - 1); i >= 0; i--) {
			if (adapter.getTopic(i).getGlobalId() != -1) {
				lastKey = adapter.getTopic(i).getGlobalId();
				break;
			}
		}

		Message msg = new Message();
		Bundle b = new Bundle();
		b.putLong("last_key", lastKey);
		msg.setData(b);
		msg.what = 3;
		workerHandler.sendMessage(msg);
	}

	/**
	 * 更新列表头部显示的刷新时间
	 */
	@Override
	public void onTouchDown() {
		// Falls back to now if the time was never set, then shows how long ago the last refresh
		// happened.
		if (refreshDate == null) {
			refreshDate = resetRefreshDate();
		}
		listView.setHeaderTime(TimeFormatUtils.formatTimeAgo(this, refreshDate, new Date()));
	}

	/**
	 * Returns null when the clicked view carries no like-view tag. Otherwise it places a new
	 * PopupLikeView at screen coordinates and stores it in likePopup. Note that anchorViewLoc
	 * holds the like icon's position and parentViewLoc holds the tagged view's position.
	 */
	private PopupLikeView showLikePopup(View v, int topicId) {
		PopupLikeView result = null;
		boolean isUp = true;
		if (v.getTag(R.id.trend_like_view_key) == null) {
			return result;
		} else {
			View anchorView = (View) v.getTag(R.id.trend_like_view_key);

			int[] anchorViewLoc = new int[2];
			int[] parentViewLoc = new int[2];
			int[] listViewLoc = new int[2];

			View parent = v.findViewById(R.id.iv_like);
			parent.getLocationOnScreen(anchorViewLoc);
			anchorView.getLocationOnScreen(parentViewLoc);
			listView.getLocationOnScreen(listViewLoc);

			// Places the popup just below the like icon. For example, an icon at y 800 and 40 high
			// gives yoff 840.
			int yoff = anchorViewLoc[1] + parent.getHeight();

			// If the popup's bottom would pass the list's bottom, it is moved above the icon and
			// isUp becomes false.
			if (yoff + PopupLikeView.getPopupHeight(this) > listViewLoc[1] + listView.getHeight()) {
				// 弹窗超出列表底部时改为在按钮上方显示
				yoff = anchorViewLoc[1] - PopupLikeView.getPopupHeight(this);
				isUp = false;
			}

			likePopup = PopupLikeView.create(LatestTalkFragmentActivity.this, topicId, isUp);
			// Right-aligns the popup with the tagged view. Then the arrow offset is the icon's
			// centre measured from the popup's left edge. For example, a view at x 100 and 600
			// wide with a popup 300 wide gives xoff 400. An icon at x 500 and 40 wide then gives
			// an arrow offset of 120.
			int xoff = parentViewLoc[0] + anchorView.getWidth() - likePopup.getWidth();
			likePopup.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, xoff, yoff);
			xoff = anchorViewLoc[0] + parent.getWidth() / 2 - xoff;
			likePopup.setArrowOffset(xoff);

			return likePopup;
		}
	}

	private void showLocationDialog() {
		// A new dialog is built on each request. Touching outside cannot cancel it, and it is
		// closed when topics arrive.
		locationDialog = new CommonDialog(this);
		locationDialog.setLoading(true, "正在获取当前位置信息...");
		locationDialog.setCanceledOnTouchOutside(false);
		locationDialog.show();
	}

	private void showDataDialog() {
		dataDialog = new CommonDialog(this);
		dataDialog.setLoading(true, "正在获取数据...");
		dataDialog.setCanceledOnTouchOutside(false);
		dataDialog.show();
		// The dismiss listener is attached after show().
		dataDialog.setOnDismissListener(new VoiceListDismissListener(this));
	}
	
	/**
	 * Built once per activity and passed to the location helper on every nearby request.
	 */
	private LocationCallback locationCallback=new LocationResultHandler(this);
	
	private void requestNearbyTopics(){
		showLocationDialog();
		BaiduLocationHelper.getInstance(getApplicationContext()).setCallback(locationCallback);
	}

	
}
