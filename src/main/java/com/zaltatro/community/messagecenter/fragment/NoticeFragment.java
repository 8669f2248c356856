/*
 * Shows the user's notices in a pull-to-refresh list that pages eight at a time, backed by a local
 * notice table and a remote notice API. Loading runs on worker threads (NoticeRefreshTask at
 * start, NoticeSyncTask on pull-down, NoticeLoadMoreTask at the list end). These tasks write the
 * shared fields notices, hasMore and lastSyncDate, then post a message id to NoticeHandler. The
 * handler then updates views, the tab badge and the clear button on the main thread. Setup must
 * finish in onActivityCreated before any task starts, because the tasks use the DAO, API,
 * preferences and handler created there.
 */
package com.zaltatro.community.messagecenter.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.messagecenter.MessageCenterActivity;
import com.zaltatro.community.messagecenter.adapter.NoticeAdapter;
import com.zaltatro.community.messagecenter.notify.MessageApi;
import com.zaltatro.community.messagecenter.notify.NotificationCounter;
import com.zaltatro.community.db.dao.NoticeDao;
import com.zaltatro.community.db.entity.Notice;
import com.zaltatro.community.preferences.RefreshTimePreferences;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.community.views.TabView;
import com.zaltatro.community.views.XListView;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NoticeFragment extends BaseMessageFragment implements
		View.OnClickListener, XListView.XListViewListener {
	private XListView listView = null;
	NoticeAdapter adapter = null;
	private Button clearButton = null;
	private ViewGroup emptyView = null;
	private View titleMessageView = null;
	private ImageView newMessageTip = null;
	private TabView tabView = null;
	private ViewGroup loadingView = null;
	NoticeDao noticeDao = null;
	private NoticeHandler handler3 = null;
	RefreshTimePreferences preferences = null;
	private NotificationCounter messageManager = null;
	MessageApi messageRequest = null;
	/**
	 * Becomes false once a page returns fewer than pageSize notices; onLoadMore starts nothing
	 * while it is false.
	 */
	boolean hasMore = true;
	/**
	 * Set after the first msgRefreshed is handled, so restoreListState only triggers a refresh
	 * once the list has been shown.
	 */
	private boolean listReady = false;
	/**
	 * Current list contents: replaced by the refresh paths, appended to by NoticeLoadMoreTask on
	 * its worker thread, and read by the handler on the main thread.
	 */
	List notices = null;
	Date lastSyncDate;
	/**
	 * These ids are also sent as literals by the task classes (65538 by NoticeRefreshTask, 65540
	 * by NoticeSyncTask, 65542 by NoticeLoadMoreTask), so changing a value here means changing it
	 * there too.
	 */
	private final int msgRefreshed = 65538;
	private final int msgLoadDone = 65540;
	private final int msgLoadMoreDone = 65542;
	private final int pageSize = 8;
	/**
	 * Set only by loadFromNetwork; the handler then updates the badge, hides the new-message tip
	 * and resets it.
	 */
	private boolean needsUpdate = false;

	/**
	 * Each task is started on a new Thread per request, so two requests can run at the same time
	 * against the shared fields.
	 */
	private Runnable initialLoadTask = new NoticeRefreshTask(this);
	private Runnable refreshTask = new NoticeSyncTask(this);
	private Runnable loadMoreTask = new NoticeLoadMoreTask(this);

	public static NoticeFragment newInstance(int index) {
		NoticeFragment fragment = new NoticeFragment();
		fragment.setIndexArgument(index);
		return fragment;
	}

	/**
	 * Tracks whether pull-load was last enabled, so setPullLoadEnabled is called only when the
	 * list switches between empty and non-empty.
	 */
	private boolean footerShown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		MessageCenterActivity.bindFragment(this);
		return inflater.inflate(R.layout.message_fragment_nt, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MessageCenterActivity.bindFragment(this);
		// Order matters: initListView needs the adapter from initData and the views from
		// initViews.
		initData();
		initViews(getView());
		initListView();
		showLoadingState();
		// The loading view stays up until the task's msgRefreshed reaches the handler, which calls
		// showContent.
		new Thread(initialLoadTask).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initData() {
		noticeDao = NoticeDao.getInstance();
		adapter = new NoticeAdapter(getActivity());
		notices = new ArrayList();
		preferences = RefreshTimePreferences.getPreferences();
		messageManager = NotificationCounter.getInstance(getActivity());
		messageRequest = new MessageApi(getActivity());
		// Created on the main thread here, so the no-argument Handler binds to the main looper and
		// worker-thread messages run their view updates there.
		handler3 = new NoticeHandler();
		lastSyncDate = new Date(preferences.getNtLastRefreshTime());
	}

	private void initViews(View root) {
		listView = ((XListView) root.findViewById(R.id.nt_listview));
		// The clear button and new-message tip are looked up in the parent's title view, not in
		// this fragment's own layout.
		clearButton = ((Button) getTitleMessageView().findViewById(
				R.id.nt_clear));
		newMessageTip = ((ImageView) getTitleMessageView().findViewById(
				R.id.new_nt_message_tip));
		emptyView = ((ViewGroup) root.findViewById(R.id.nt_nothing));
		loadingView = ((ViewGroup) root.findViewById(R.id.loading_progressbar_root));
	}

	private void initListView() {
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		clearButton.setOnClickListener(this);
		// Paging starts disabled with an empty footer; the handler turns it on once a non-empty
		// result arrives.
		listView.setPullLoadEnabled(false);
		listView.setFooterEmpty(true);
		listView.setAutoLoadEnabled(true);
	}

	private void showLoadingState() {
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * A true argument means there are no notices: the empty view shows and the clear button hides;
	 * false shows the list and, if the notice tab is checked, the clear button.
	 */
	private void showContent(boolean isLoadDone) {
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if (isLoadDone) {
			emptyView.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			showClearButton();
		}
	}

	public void refreshNotices() {
		// Without network no task runs; msgLoadDone just re-renders the current notices and stops
		// the pull-down spinner.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			showToast3("网络不给力");
			sendMessage(msgLoadDone);
		} else if ((adapter != null) && (adapter.getPendingCount() > 0)) {
			showToast("请稍后刷新，正在请求您的操作");
			sendMessage(msgLoadDone);
		} else {
			new Thread(refreshTask).start();
		}
	}

	public void loadMoreNotices() {
		new Thread(loadMoreTask).start();
	}

	/**
	 * The text is read only when the message is handled, so a second call before then replaces the
	 * first text.
	 */
	public void showToast3(String text) {
		handler3.text = text;
		sendMessage(handler3.msgToast);
	}

	/**
	 * Stores a remote page and returns the matching page of up to pageSize notices read back from
	 * the local table, starting at startTime. A null list skips storing.
	 */
	List mergeNotices(List remoteNotices, long startTime) {
		if (remoteNotices != null) {
			List localNotices = noticeDao.queryByIds(
					messageRequest.getUserKey(), remoteNotices);
			if (localNotices == null) {
				localNotices = new ArrayList();
			}
			// Notices already stored keep their local state; new ones are inserted.
			Map statusMap = new HashMap();
			// Maps sender id to the locally stored status for notices that already exist.
			Iterator iter = localNotices.iterator();
			while (iter.hasNext()) {
				Notice localNotice = (Notice) iter.next();
				statusMap.put(localNotice.getSenderId(),
						localNotice.getStatus());
			}
			for (int i = 0; i < remoteNotices.size(); i++) {
				Notice remoteNotice = (Notice) remoteNotices.get(i);
				if (!statusMap.containsKey(remoteNotice.getSenderId())) {
					noticeDao.insert(remoteNotice);
				} else {
					// A notice already stored keeps its local status: the value is copied onto the
					// remote object and written back to the state column.
					remoteNotice.setStatus((Integer) statusMap
							.get(Long.valueOf(remoteNotice.getSenderId())));
					String whereClause = "notificationKey=" + remoteNotice.getSenderId();
					ContentValues values = new ContentValues();
					values.put("state", Integer.valueOf(remoteNotice.getStatus()));
					noticeDao.update(values,
							whereClause, null);
				}
			}
			// For example, with startTime -1 and 3 fetched notices, all 3 are stored, then the
			// first 8 rows for this user are returned, including older local ones.
			return noticeDao.queryPage(messageRequest.getUserKey(), startTime,
					pageSize);
		}
		return noticeDao.queryPage(messageRequest.getUserKey(), startTime,
				pageSize);
	}

	void sendMessage(int msgId) {
		handler3.sendEmptyMessage(msgId);
	}

	void sendMessageDelayed(int msgId) {
		// A 300 ms delay before the handler renders the task's result.
		handler3.sendEmptyMessageDelayed(msgId, 300L);
	}

	/**
	 * Loads the first page, fetching from the server only as many notices as the counter reports
	 * new. For example, newTotal 3 gives localTotal 5, so 3 are fetched and the rest come from the
	 * table. newTotal 10 gives -2, so a full page of 8 is fetched. newTotal 0 or less gives 8 or
	 * more, so nothing is fetched.
	 */
	final void loadFromNetwork() {
		int newTotal = messageManager.getNewNotices();
		int localTotal = pageSize - newTotal;
		hasMore = true;
		try {
			if (localTotal >= pageSize) {
				notices = mergeNotices(null, -1L);
			} else if (localTotal >= 0) {
				List remoteNotices = messageRequest.fetchNotices(-1L,
						newTotal).getNotices();
				if (remoteNotices != null) {
					notices = mergeNotices(remoteNotices, -1L);
					// The new-notice counter is cleared only after a non-null fetch has been
					// merged.
					messageManager.clearNotices();
				}
			} else {
				List remoteNotices = messageRequest.fetchNotices(-1L,
						pageSize).getNotices();
				if (remoteNotices != null) {
					notices = mergeNotices(remoteNotices, -1L);
					messageManager.clearNotices();
				}
			}
		} catch (Exception e) {
			if (e instanceof RequestException) {
				showToast("网络错误，请检查网络后再试");
			} else {
				showToast("数据库操作错误，请卸载重装后再试");
			}
		}
		if (notices.size() < pageSize) {
			hasMore = false;
		} else {
			hasMore = true;
		}
		// Set even when the fetch failed, so the handler still refreshes the badge and hides the
		// tip.
		needsUpdate = true;
	}

	final void loadFromLocal() {
		// Reads the first page straight from the table, with no network and no change to the
		// counter or needsUpdate.
		notices = noticeDao.queryPage(messageRequest.getUserKey(), -1L,
				pageSize);
		if (notices.size() < pageSize) {
			hasMore = false;
		} else {
			hasMore = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only asks for confirmation here; the clearing is left to the OK callback passed to
			// the dialog.
			case R.id.nt_clear:
				CommonDialog dialog = new CommonDialog(getActivity());
				dialog.setTitleText("提示");
				dialog.setOkCallback(new MessageClearClickListener(this));
				dialog.setContentText("您确定要清空吗？");
				dialog.show();
				break;
		}
	}

	@Override
	public void onRefresh() {
		refreshNotices();
		// INVISIBLE rather than GONE hides the empty view during the pull while keeping its layout
		// space.
		emptyView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTouchDown() {
		// Shows the time since the last sync in the pull header as the drag begins.
		listView.setHeaderTime(TimeFormatUtils.formatTimeAgo(getActivity(),
				lastSyncDate, new Date()));
	}

	@Override
	public void onLoadMore() {
		// Does nothing once hasMore is false; the list's auto-load is also driven through this
		// callback.
		if (hasMore) {
			loadMoreNotices();
		}
	}

	/**
	 * Runs on the main looper and is the only place the list, empty, loading and footer views
	 * change after setup.
	 */
	private class NoticeHandler extends Handler {
		/**
		 * Id 0 shows a long toast with the text field.
		 */
		public final int msgToast = 0;
		public String text;

		private NoticeHandler() {
			text = "";
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgToast:
					Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
					break;
				// Result of the initial load: swaps in the list or the empty view and shows a
				// footer only when more pages may exist.
				case msgRefreshed:
					if (notices.size() <= 0) {
						showContent(true);
						adapter.replaceNotices(notices);
						if (footerShown) {
							listView.setPullLoadEnabled(false);
							footerShown = false;
						}
					} else {
						showContent(false);
						adapter.replaceNotices(notices);
						listView.stopRefresh();
						if (!footerShown) {
							listView.setPullLoadEnabled(true);
							footerShown = true;
						}
						if (hasMore) {
							listView.setFooterEmpty(false);
						} else {
							listView.setFooterEmpty(true);
						}
					}
					// The badge and tip change only after a network load, because local loads
					// leave needsUpdate false.
					if ((getTabView() != null) && (needsUpdate)) {
						getTabView().setBadgeCount(
								messageManager.getNewTotal());
					}
					if (needsUpdate) {
						newMessageTip.setVisibility(View.GONE);
						listView.stopRefresh();
					}
					needsUpdate = false;
					listReady = true;
					break;
				// Result of a pull-down or of an offline or blocked refresh. Unlike msgRefreshed,
				// the badge is always refreshed here.
				case msgLoadDone:
					loadingView.setVisibility(View.GONE);
					listView.stopRefresh();
					if (notices.size() > 0) {
						emptyView.setVisibility(View.GONE);
						showClearButton();
						adapter.replaceNotices(notices);
						if (!footerShown) {
							listView.setPullLoadEnabled(true);
							footerShown = true;
						}
						if (hasMore) {
							listView.setFooterEmpty(false);
							listView.setPullLoadEnabled(true);
						} else {
							listView.setFooterEmpty(true);
						}
					} else {
						clearButton.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						listView.setFooterEmpty(true);
					}
					if (getTabView() != null) {
						getTabView().setBadgeCount(
								messageManager.getNewTotal());
					}
					if (needsUpdate) {
						newMessageTip.setVisibility(View.GONE);
					}
					needsUpdate = false;
					break;
				// Load-more only re-binds the grown list and stops the footer spinner; the empty
				// view and clear button stay as they are.
				case msgLoadMoreDone:
					adapter.replaceNotices(notices);
					listView.stopLoadMore();
					if (hasMore) {
						listView.setFooterEmpty(false);
					} else {
						listView.setFooterEmpty(true);
					}
					break;
				default:
					break;
			}
		}
	}

	public void hideClearButton() {
		if (clearButton != null) {
			clearButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the clear button only when there are notices and the notice tab is checked, then asks
	 * the fragment view to re-layout.
	 */
	public void updateClearButton() {
		if ((clearButton != null) && (notices.size() > 0)) {
			showClearButton();
		} else if (clearButton != null) {
			clearButton.setVisibility(View.GONE);
		}
		if (getView() != null) {
			getView().requestLayout();
		}
	}

	public void restoreListState() {
		// A no-op before the first render or before the views exist.
		if ((listReady) && (listView != null)) {
			listView.startRefresh();
		}
	}

	private View getTitleMessageView() {
		// Looked up lazily in the parent fragment's view. Any exception leaves the field null, so
		// the lookup is tried again on the next call.
		if (titleMessageView == null) {
			try {
				titleMessageView = getParentFragment().getView()
						.findViewById(R.id.Title_Message);
			} catch (Exception localException) {
			}
		}
		return titleMessageView;
	}

	private TabView getTabView() {
		// Cached after the first non-null lookup through the parent.
		if (tabView == null) {
			tabView = getMainActivity().getTabView();
		}
		return tabView;
	}

	private void showClearButton() {
		// The clear button appears only while the notice tab's radio button is checked.
		if (isNoticeTabSelected()) {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	private boolean isNoticeTabSelected() {
		return ((MessageCenterActivity) getMainActivity())
				.isTabChecked(R.id.nt_radiobtn);
	}
}
