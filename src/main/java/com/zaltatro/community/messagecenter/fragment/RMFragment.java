/*
 * Shows the user's messages in a pull-to-refresh list that pages five at a time, using a local
 * message table and a remote message API. Worker runnables load data into the shared messages and
 * hasMore fields, then post ids to RMHandler, which updates the views and tab badge on the main
 * thread. initData registers a receiver for the change_head broadcast on the activity, and
 * onDestroyView unregisters it. The receiver starts a worker thread for each such broadcast.
 */
package com.zaltatro.community.messagecenter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.messagecenter.MessageCenterActivity;
import com.zaltatro.community.messagecenter.adapter.MessageAdapter;
import com.zaltatro.community.messagecenter.notify.MessageApi;
import com.zaltatro.community.messagecenter.notify.NotificationCounter;
import com.zaltatro.community.db.dao.MessageDao;
import com.zaltatro.community.preferences.RefreshTimePreferences;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.TabView;
import com.zaltatro.community.views.XListView;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RMFragment extends BaseMessageFragment implements
		XListView.XListViewListener {
	private XListView listView = null;
	private MessageAdapter adapter = null;
	private ViewGroup emptyView = null;
	private TabView tabView = null;
	private ViewGroup loadingView = null;
	private ImageView newMessageTip = null;
	private View titleMessageView = null;
	private RMHandler handler2 = null;
	RefreshTimePreferences preferences = null;
	private NotificationCounter messageManager = null;

	MessageApi messageRequest = null;
	boolean hasMore = true;
	private BroadcastReceiver headReceiver = null;
	/**
	 * Set by loadNetworkMessages; RMHandler then updates the badge, hides the new-message tip and
	 * resets it.
	 */
	private boolean tabNeedsUpdate = false;

	Date lastRefreshDate;
	MessageDao rmDao = null;
	List messages = null;

	/**
	 * Only msgShowList, msgShowEmpty and msgLoadMore have cases in RMHandler.
	 */
	private final int msgShowList = 65537;
	private final int msgShowEmpty = 65538;
	private final int msgLoadMore = 65539;
	private final int msgLoadFinished = 65540;
	private final int pageSize = 5;
	private boolean listReady = false;
	/**
	 * True only between showLoading and the first showContent call.
	 */
	private boolean loadingShown = false;

	private Runnable refreshTask = new ReloadRunnable(this);
	private Runnable syncTask = new RefreshRunnable(this);
	private Runnable loadMoreTask = new LoadMoreRunnable(this);

	public static RMFragment newInstance(int index) {
		RMFragment fragment = new RMFragment();
		fragment.setIndexArgument(index);
		return fragment;
	}

	public RMFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		MessageCenterActivity.bindFragment(this);
		return inflater.inflate(R.layout.message_fragmet_rm, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MessageCenterActivity.bindFragment(this);
		initData();
		initViews(getView());
		initListView();
		showLoading();
		// The loading view stays up until a handled message calls showContent.
		new Thread(refreshTask).start();
	}

	private void showLoading() {
		loadingShown = true;
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void showContent(boolean isLoaded) {
		// Acts only on the first call after showLoading; later calls change nothing, so the
		// handler cases also set the empty view directly.
		if (loadingShown) {
			loadingShown = false;
			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (isLoaded) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (headReceiver != null) {
			// The receiver registered in initData is unregistered here and the field cleared, so a
			// second call skips it.
			activity.unregisterReceiver(headReceiver);
			headReceiver = null;
		}
	}

	public void notifyAdapterChanged() {
		if (adapter != null) {
			adapter.refreshUserInfo();
		}
	}

	private void initData() {
		adapter = new MessageAdapter(getActivity(), getActivity());
		rmDao = MessageDao.getInstance();
		messages = new ArrayList();
		preferences = RefreshTimePreferences.getPreferences();
		messageManager = NotificationCounter.getInstance(getActivity());
		messageRequest = new MessageApi(getActivity());
		// Created on the main thread, so the handler delivers worker-thread messages on the main
		// looper.
		handler2 = new RMHandler();
		lastRefreshDate = new Date(preferences.getRmLastRefreshTime());
		headReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.zaltatro.community.change_head");
		activity.registerReceiver(headReceiver,
				intentFilter);
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.zaltatro.community.change_head")) {
				new Thread(new ReceiverCleanupRunnable(this)).start();
			}
		}
	}

	private void initViews(View root) {
		listView = (XListView) root.findViewById(R.id.rm_listview);
		emptyView = (ViewGroup) root.findViewById(R.id.rm_nothing);
		loadingView = (ViewGroup) root
				.findViewById(R.id.loading_progressbar_root);
		newMessageTip = (ImageView) getTitleMessageView().findViewById(
				R.id.new_rm_message_tip);
	}

	private void initListView() {
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Before any pull, the header shows the stored refresh time as month-day hour:minute.
		listView.setHeaderTime(TimeFormatUtils.formatDate("MM-dd HH:mm",
				preferences.getRmLastRefreshTime()));
		listView.setFooterEmpty(true);
		listView.setPullLoadEnabled(false);
		listView.setAutoLoadEnabled(true);
	}

	public void refreshData() {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			showToast2("网络不给力");
			// Offline: no thread starts; msgShowEmpty re-renders the current messages and stops
			// the refresh spinner.
			sendMessage(msgShowEmpty);
		} else {
			new Thread(syncTask).start();
		}
	}

	public void loadMore() {
		new Thread(loadMoreTask).start();
	}

	public void showToast2(String text) {
		handler2.text = text;
		sendMessage(handler2.msgToast);
	}

	// A negative start time means a fresh first page: the stored messages are replaced.
	List mergeMessages(List remoteMessages, long startTime) {
		// In both branches the remote list is inserted; the result is the DAO's page of up to 5
		// messages for this user from startTime.
		if (startTime < 0) {
			rmDao.deleteMessages(null, null);
			rmDao.insertMessages(remoteMessages);
		} else {
			rmDao.insertMessages(remoteMessages);
		}
		return rmDao
				.queryUserMessages(messageRequest.getUserKey(), startTime, 5);
	}

	final void loadLocalMessages() {
		// First page from the table only, with no network and no change to the counter or
		// tabNeedsUpdate.
		messages = rmDao.queryUserMessages(messageRequest.getUserKey(), -1, 5);
		if (messages.size() < 5) {
			hasMore = false;
		} else {
			hasMore = true;
		}
	}

	/**
	 * Always fetches the first 5 remote messages and replaces the stored ones; the event counter
	 * is cleared only after a non-null fetch. On failure, messages keeps its old contents, and
	 * hasMore and tabNeedsUpdate are still set.
	 */
	final void loadNetworkMessages() {
		int newCount = messageManager.getNewEvents();
		int remoteCount = 5 - newCount;
		hasMore = true;
		try {
			List list = messageRequest.fetchMessages(-1, 5).getMessages();
			if (list != null) {
				messages = mergeMessages(list, -1);
				messageManager.clearEvents();
			}
		} catch (Exception e) {
			if (e instanceof RequestException) {
				showToast("网络错误，请检查网络后再试");
			} else {
				showToast("数据库操作错误，请卸载重装后再试");
			}
		}
		if (messages.size() < 5) {
			hasMore = false;
		} else {
			hasMore = true;
		}
		tabNeedsUpdate = true;
	}

	void sendMessage(int msgId) {
		handler2.sendEmptyMessage(msgId);
	}

	void sendMessageDelayed(int msgId) {
		handler2.sendEmptyMessageDelayed(msgId, 300L);
	}

	@Override
	public void onRefresh() {
		refreshData();
		// INVISIBLE hides the empty view during the pull while keeping its layout space.
		emptyView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTouchDown() {
		listView.setHeaderTime(TimeFormatUtils.formatTimeAgo(getActivity(),
				lastRefreshDate, new Date()));
	}

	@Override
	public void onLoadMore() {
		// No load-more thread starts once a short page has set hasMore to false.
		if (hasMore) {
			loadMore();
		}
	}

	public void onTabShown() {
	}

	public void onTabHidden() {
	}

	public void restoreListState() {
		if ((listReady) && (listView != null)) {
			listView.startRefresh();
		}
	}

	private TabView getTabView() {
		if (tabView == null) {
			tabView = getMainActivity().getTabView();
		}
		return tabView;
	}

	private View getTitleMessageView() {
		if (titleMessageView == null) {
			try {
				titleMessageView = getParentFragment().getView()
						.findViewById(R.id.Title_Message);
			} catch (Exception localException) {
			}
		}
		return titleMessageView;
	}

	/**
	 * Runs on the main looper; listAppended mirrors whether pull-load is enabled, so it is toggled
	 * only on change between empty and non-empty.
	 */
	private class RMHandler extends Handler {
		public final int msgToast = 0;
		public String text;
		private boolean listAppended;

		private RMHandler() {
			text = "";
			listAppended = false;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgToast:
					Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
					break;
				// Renders the current messages after a refresh, or the empty view if there are
				// none, and always stops the pull-down spinner.
				case msgShowEmpty:
					loadingView.setVisibility(View.GONE);
					if (messages.size() > 0) {
						showContent(false);
						emptyView.setVisibility(View.GONE);
						adapter.replaceMessages(messages);
						if (!listAppended) {
							listView.setPullLoadEnabled(true);
							listAppended = true;
						}
						if (hasMore) {
							listView.setFooterEmpty(false);
							listView.setPullLoadEnabled(true);
						} else {
							listView.setFooterEmpty(true);
						}
					} else {
						showContent(true);
						adapter.replaceMessages(messages);
						emptyView.setVisibility(View.VISIBLE);
						listView.setFooterEmpty(true);
						if (listAppended) {
							listView.setPullLoadEnabled(false);
							listAppended = false;
						}
					}
					if ((getTabView() != null) && (tabNeedsUpdate)) {
						getTabView().setBadgeCount(
								messageManager.getNewTotal());
					}
					if (tabNeedsUpdate) {
						newMessageTip.setVisibility(View.GONE);
					}
					tabNeedsUpdate = false;
					listView.stopRefresh();
					break;
				// Same as msgShowEmpty, but it leaves the adapter as is when empty and marks the
				// list ready for restoreListState.
				case msgShowList:
					if (messages.size() <= 0) {
						showContent(true);
						listView.setFooterEmpty(true);
						if (listAppended) {
							listView.setPullLoadEnabled(false);
							listAppended = false;
						}
					} else {
						showContent(false);
						emptyView.setVisibility(View.GONE);
						adapter.replaceMessages(messages);
						if (!listAppended) {
							listView.setPullLoadEnabled(true);
							listAppended = true;
						}
						if (hasMore) {
							listView.setFooterEmpty(false);
						} else {
							listView.setFooterEmpty(true);
						}
					}
					if ((getTabView() != null) && (tabNeedsUpdate)) {
						getTabView().setBadgeCount(
								messageManager.getNewTotal());
					}
					if (tabNeedsUpdate) {
						newMessageTip.setVisibility(View.GONE);
					}
					tabNeedsUpdate = false;
					listView.stopRefresh();
					listReady = true;
					break;
				// Re-binds the grown list and stops the footer spinner; the footer shows only
				// while more pages may exist.
				case msgLoadMore:
					adapter.replaceMessages(messages);
					listView.stopLoadMore();
					if (hasMore) {
						listView.setFooterEmpty(false);
						hasMore = true;
					} else {
						listView.setFooterEmpty(true);
						hasMore = false;
					}
					break;
				default:
					break;
			}
			// Runs after every message, so a toast or load-more message also applies and clears a
			// pending badge update.
			if ((getTabView() != null) && (tabNeedsUpdate)) {
				getTabView().setBadgeCount(messageManager.getNewTotal());
			}
			tabNeedsUpdate = false;
		}
	}
}
