/*
 * Tab fragment that shows the topic feed and drives it through two handlers: the UI-side
 * TrendHandler and a TopicMessageHandler running on a HandlerThread. User actions become numbered
 * messages to the worker (1 initial load, 2 refresh, 3 load more, 4 like, 18 initial-load
 * request). Replies are processed as TrendHandler cases (20, 19, 16 followed by 8 or 9, 7, 17),
 * which fill the adapter and set the list's footer, header and empty state. A TrendReceiver,
 * registered from onActivityCreated until onDestroy, edits the same adapter list on broadcasts.
 * onCreateView must run before onActivityCreated, which needs listView, and the last refresh time
 * is kept in TrendPreferences.
 */
package com.zaltatro.community.voicecenter;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.community.util.TimeFormatUtils;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.main.BaseFragment;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.messagecenter.notify.NotificationCounter;
import com.zaltatro.community.mycenter.UserInfoActivity;
import com.zaltatro.community.preferences.TrendPreferences;
import com.zaltatro.community.record.util.TopicSendManager;
import com.zaltatro.community.views.PopupLikeView;
import com.zaltatro.community.views.TitleView;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.community.views.XListView;
import com.zaltatro.community.voicecenter.message.TopicMessageHandler;
import com.zaltatro.community.voicecenter.voiceinfo.VoiceInfoFragmentActivity;

import java.util.Date;
import java.util.List;

public class TrendFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.XListViewListener {

    private String tag = "TrendFragment";
    /**
     * Package-private because TrendReceiver reads it and edits its topic list directly.
     */
    TopicListAdapter adapter;  // 适配器，处理列表的显示
    /**
     * This is the like popup currently shown, if any. While it is showing, any click on a row or
     * button only dismisses it.
     */
    private PopupLikeView likePopup;
    // 用于监听话题所发送过程中的状态，并做出响应的处理
    private BroadcastReceiver topicReceiver = new TrendReceiver(this);
    /**
     * Becomes true once a load has actually started (cases 20 and 19) or has been requested from a
     * tab check. After that, later tab checks do not queue another initial load.
     */
    private boolean hasLoaded = false;
    private HandlerThread workerThread;          // 工作的线程
    private TrendHandler uiHandler;              // 这个用于处理主UI的一些信息
    /**
     * Package-private so that LikeSelectListener can post like messages. It is rebuilt on every
     * onActivityCreated, on top of the worker looper that is kept.
     */
    TopicMessageHandler workerHandler; // 这个用于处理异步消息
    XListView listView;                 // 主UI的内部列表控件
    /**
     * Time of the last completed refresh. readLastDate updates this same object in place, whereas
     * a finished refresh or a newly sent topic replaces it with a new Date.
     */
    Date lastDate;                      // 记录下最后一个时间

    public static TrendFragment newInstance(int tabIndex) {
        final TrendFragment f = new TrendFragment();
        f.setIndexArgument(tabIndex);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(tag, "onCreateView");
        MainActivity.setVoiceFragment(this);
        View v = inflater.inflate(R.layout.fragment_trend, container, false);
        listView = (XListView) v.findViewById(R.id.voiceListView);

        listView.setXListViewListener(this);
        listView.setAutoLoadEnabled(true);
        listView.setOnItemClickListener(this);
        // The footer starts empty and pull-to-load starts off. Cases 8 and 9 switch pull-to-load
        // on only once the adapter holds topics.
        listView.setFooterEmpty(true);
        // 关闭上拉加载
        listView.setPullLoadEnabled(false);

        adapter = new TopicListAdapter(getActivity());   // 绑定数据
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // The header first shows the stored time as MM-dd HH:mm. onTouchDown later switches it to
        // a relative "time ago" label.
        lastDate = readLastDate();
        // 显示上次更新的时间
        listView.setHeaderTime(TimeFormatUtils.formatDate("MM-dd HH:mm", lastDate.getTime()));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.setVoiceFragment(this);
        titleView = (TitleView) getView().findViewById(R.id.Title_Trend);
        titleView.setTitleResource(R.string.trend);
        titleView.setClickable(true);
        titleView.setOnClickListener(this);

        titleView.setLeftButtonVisibility(View.GONE);
        titleView.setRightButtonVisibility(View.GONE);

        // 启动一个自定义的线程处理耗时操作
        uiHandler = new TrendHandler();
        // The worker thread and workerHandler must exist before requestInitialLoad, which posts to
        // workerHandler. A tab attached again keeps its thread.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread("activity worker:" + getClass().getSimpleName());
            workerThread.start();
        }
        // A new handler is created on every call, bound to the current uiHandler and the worker
        // looper.
        workerHandler = new TopicMessageHandler(uiHandler, workerThread.getLooper());

        // 启动自动刷新，以检查更新
        requestInitialLoad();

        // These eight actions are exactly the ones TrendReceiver.onReceive checks for.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.community.music.metachanged");    // 音频状态发生变化
        filter.addAction("com.zaltatro.community.delete_topic");         // 删除话题
        filter.addAction("com.zaltatro.community.topic_send");           // 话题开始发送
        filter.addAction("com.zaltatro.community.topic_send_fail");    // 话题发送失败
        filter.addAction("com.zaltatro.community.topic_send_success"); // 话题成功发送
        filter.addAction("com.zaltatro.community.change_head");        // 修改头像
        filter.addAction("com.zaltatro.community.trend_update_comments"); // 刷新评论数
        filter.addAction("com.zaltatro.community.topic_again_send");   // 话题再次发送

        // 注册用于接收各种状态的广播接收器
        getActivity().registerReceiver(topicReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The order of these steps matters. First the receiver is unregistered, then image loads
        // are cancelled, then the worker looper is quit, and finally pending UI messages are
        // dropped.
        getActivity().unregisterReceiver(topicReceiver);
        adapter.cancelImageLoads();
        if (workerHandler != null && workerHandler.getLooper() != null) {
            // Quitting the looper ends workerThread. A later onActivityCreated therefore finds
            // isAlive false and starts a new thread.
            workerHandler.getLooper().quit();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 点击此TAB时刷新
     * */
    @Override
    protected void onTabReselected() {
        Log.v(tag, "onTabClick");
        // Reselecting the tab starts the same refresh that btn_load starts.
        listView.startRefresh();
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean flag) {
        Log.v(tag, "onCheckedChanged:" + flag);
        super.onCheckedChanged(button, flag);

        // This acts only when the tab becomes checked while a view exists. The first such check
        // queues the initial load, and later checks only request a layout.
        if (flag && getView() != null) {
            getView().requestLayout();
            if (!hasLoaded) {
                requestInitialLoad();
                hasLoaded = true;
            }
        }
    }

    private void requestInitialLoad() {
        // 正在加载或刷新时不再请求
        if (listView.isLoading() || listView.isRefreshing()) {
            return;
        }

        // The worker receives message 18 after a 300 ms delay. hasLoaded is set by the caller, or
        // by UI cases 20 and 19 once a load starts.
        workerHandler.sendEmptyMessageDelayed(18, 300);
    }

    @Override
    public void onRefresh() {
        Log.v(tag, "onRefresh");

        Message m = new Message();
        Bundle data = new Bundle();
        // A since_key of -1 is the refresh request. TrendHandler case 16 then replaces the list,
        // because its index is not -1.
        data.putLong("since_key", -1);
        m.setData(data);
        // A refresh ends in TrendHandler case 8, which stores the new refresh time and clears the
        // feed badge.
        m.what = 2;
        workerHandler.sendMessage(m);
        // 隐藏“暂无数据”的提示
        getView().findViewById(R.id.voiceListEmpty).setVisibility(View.INVISIBLE);
    }

    // 处理底部的上拉加载更多事件
    @Override
    public void onLoadMore() {
        Log.v(tag, "onLoadMore");

        // 从列表末尾向前寻找最近一条更新时间不为-1的话题
        long timestamp = -1;
        // 列表为空时使用当前的时间点
        long curTimestamp = new Date().getTime();

        // The loop scans from the end for the newest non -1 lastUpdate. For example, with
        // lastUpdate values [500, 700, -1], index 2 is skipped, the scan stops at index 1, and
        // last_key becomes 700. If every value is -1 or the list is empty, last_key stays -1.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (adapter.getTopic(i).getLastUpdate() != -1) {
                timestamp = adapter.getTopic(i).getLastUpdate();
                break;
            }
        }

        // topic_data_timestamp is the start time of the last row, or the current time when the
        // list is empty.
        if (adapter.getCount() > 0) {
            // 话题正常数据开始时间
            curTimestamp = adapter.getTopic(adapter.getCount() - 1).getStartTime();
        }

        Message m = new Message();
        Bundle data = new Bundle();
        data.putLong("last_key", timestamp);
        data.putLong("topic_data_timestamp", curTimestamp);
        m.setData(data);
        // The reply comes back as case 16 with index -1, which appends the topics and finishes
        // through case 9.
        m.what = 3;
        workerHandler.sendMessage(m);
    }

    // 触摸列表时候出现
    @Override
    public void onTouchDown() {
        // The stored time is re-read on every touch, so the relative label reflects refreshes and
        // sends made since the view was created.
        lastDate = readLastDate();
        listView.setHeaderTime(TimeFormatUtils.formatTimeAgo(getActivity(), lastDate, new Date()));
    }

    @Override
    public void onClick(View v) {
        // 点赞的弹出框显示时，点击只关闭弹出框
        if (likePopup != null && likePopup.isShowing()) {
            likePopup.dismiss();
        } else {
            Topic topic;

            // Item buttons carry their topic under the trend_topic_key tag. Each case checks that
            // tag and does nothing without it.
            switch (v.getId()) {
                case R.id.Title_Trend:
                    // Tapping the title scrolls the list back to its first row.
                    listView.setSelection(0);
                    break;
                case R.id.btn_send_fial:    // 发送失败则再次发送
                    if (v.getTag(R.id.trend_topic_key) != null) {
                        topic = (Topic) v.getTag(R.id.trend_topic_key);
                        // The resend goes through TopicSendManager. Flag 0 shows the row as
                        // sending until a send_success broadcast (flag 1) or send_fail broadcast
                        // (flag 2) changes it.
                        TopicSendManager.getInstance(getActivity()).sendTopic(topic, false);
                        topic.setFlag(0);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.btn_load:
                    listView.startRefresh();
                    break;
                case R.id.voiceview:    // 播放按钮
                    if (v.getTag(R.id.trend_topic_key) != null) {
                        topic = (Topic) v.getTag(R.id.trend_topic_key);
                        // The topic's title is what gets passed to the voice toggle.
                        AudioRouteUtil.toggleVoice((VoiceView) v, topic.getTitle());
                    }
                    break;
                case R.id.click_userinfo:   // 点击头像
                    if (v.getTag(R.id.trend_topic_key) != null) {
                        topic = (Topic) v.getTag(R.id.trend_topic_key);
                        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                        intent.putExtra("topic_key", (Parcelable) topic);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_layout_like:    // 点赞动作
                    if (v.getTag(R.id.trend_topic_key) != null) {
                        topic = (Topic) v.getTag(R.id.trend_topic_key);
                        // The popup is sized from the topic's reply count and placed by
                        // showLikePopup. The listener keeps the tapped view so that it can update
                        // that row's count and icon.
                        likePopup = showLikePopup(v, topic.getReplyCount());
                        likePopup.setListener(new LikeSelectListener(this, topic, v));
                    }
                    break;
                case R.id.iv_comment:    // 跳转到评论页面
                    if (v.getTag(R.id.trend_topic_key) != null) {
                        topic = (Topic) v.getTag(R.id.trend_topic_key);
                        openTopicDetail(topic);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // "最后更新时间"
    private Date readLastDate() {
        long date = TrendPreferences.getPreferences().getDate();
        // The first call creates the Date. Later calls overwrite its time, so the object held in
        // lastDate stays the same instance.
        if (lastDate == null) {
            lastDate = new Date(date);
        } else {
            lastDate.setTime(date);
        }
        return lastDate;
    }

    final void saveLastDate() {
        // Falls back to the current time when nothing has been read yet, so the value saved is
        // never null.
        if (lastDate == null) lastDate = new Date();

        TrendPreferences.getPreferences().setDate(lastDate.getTime());
    }

    // 更新正在发送以及发送失败的条目的状态
    private void updateTopicStatuses(List<Topic> topics) {
        Topic topic;
        Object result;
        for (int i = 0; i < topics.size(); i++) {
            topic = topics.get(i);

            // A positive global id means the server already has the topic, so its flag is left as
            // it is.
            if (topic.getGlobalId() > 0) {    // 发送成功的topic
                continue;
            }

            // Other topics are looked up by local topic id among TopicSendManager's pending keys.
            result = TopicSendManager.getInstance(getActivity()).getPendingKeys().get(topic.getTopicId());
            if (result == null) {    // 看看是否在发送池内，如果发送池类不存在，则认为该话题是发送失败的。
                topic.setFlag(2);
            } else {                // 否则认为是正在发送的
                topic.setFlag(0);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("点击");
        if (likePopup != null && likePopup.isShowing()) {
            likePopup.dismiss();
        } else {
            // The last list position is not opened. Header views are subtracted to get the adapter
            // index; for example, one header and position 3 give topic 2.
            if (position != listView.getCount() - 1) {
                openTopicDetail(adapter.getTopic(position - listView.getHeaderViewsCount()));
            }
        }
    }

    private void openTopicDetail(Topic topic) {
        // A global id of 0 means the topic exists only locally. Such a topic gets a toast for flag
        // 0 (sending) or flag 2 (failed), and nothing for any other flag.
        if (topic.getGlobalId() != 0) {
            AppUtils.applyPushTransition(getActivity());
            Intent intent = new Intent(getActivity(), VoiceInfoFragmentActivity.class);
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

    @Override
    protected void onMessage(Message msg) {
    }

    // 删除话题
    void removeTopic(long topicid) {
        // Deletion broadcasts carry the global id. Only the first matching topic is removed from
        // the list returned by adapter.isOverLimit(), which is then redrawn.
        Topic topic = findTopicById(topicid);
        if (topic != null) {
            adapter.isOverLimit().remove(topic);
            adapter.notifyDataSetChanged();
        }
    }

    // 更新话题的发送状态
    void updateTopicStatus(String key, int status) {
        // Topics still being sent have no global id yet, so they are found by title. An unknown
        // title changes nothing.
        Topic topic = findTopic(key);
        if (topic != null) {
            topic.setFlag(status);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the first topic whose title equals key, or null when none does.
     */
    Topic findTopic(String key) {
        Topic result = null;
        List<Topic> topics = adapter.isOverLimit();

        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getTitle().equals(key)) {
                result = topics.get(i);
                break;
            }
        }

        return result;
    }

    /**
     * Linear scan that returns the first topic whose global id equals topicid, or null. An id of
     * -1 from a missing extra only matches a topic with that id.
     */
    Topic findTopicById(long topicid) {
        Topic result = null;
        List<Topic> topics = adapter.isOverLimit();

        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getGlobalId() == topicid) {
                result = topics.get(i);
                break;
            }
        }

        return result;
    }

    private PopupLikeView showLikePopup(View v, int topicSize) {
        // Without the trend_like_view_key tag no popup is shown, and null is returned.
        if (v.getTag(R.id.trend_like_view_key) == null) return null;

        PopupLikeView likePopup = null;

        boolean isTopMidHeight = true;  // 判断是中间还是底部弹出对话框

        View likeView = (View) v.getTag(R.id.trend_like_view_key);

        int[] llLayoutLikeLocation = new int[2];    // 话题列表点赞所在的图标位置
        int[] likeViewLocation = new int[2];        // 点赞条目视图所在的位置
        int[] listViewLocation = new int[2];        // 整个listview列表的位置，便是否需要计算出它在activity中显示的高度

        // 获取点赞图片坐标
        View llLike = v.findViewById(R.id.iv_like);
        llLike.getLocationOnScreen(llLayoutLikeLocation);
        likeView.getLocationOnScreen(likeViewLocation);
        listView.getLocationOnScreen(listViewLocation);

        // The popup opens below the like icon unless its bottom would pass the list's bottom edge,
        // in which case it opens above. For example, with the icon top at 900, icon height 40,
        // popup height 200 and list bottom at 1100: y = 940 gives 940 + 200 = 1140, which is over
        // 1100, so y becomes 900 - 200 = 700 and isTopMidHeight becomes false.
        int y = llLayoutLikeLocation[1] + llLike.getHeight();
        if (y + PopupLikeView.getPopupHeight(getActivity()) > listViewLocation[1] + listView.getHeight()) {
            y = llLayoutLikeLocation[1] - PopupLikeView.getPopupHeight(getActivity());
            isTopMidHeight = false;
        }

        likePopup = PopupLikeView.create(getActivity(), topicSize, isTopMidHeight);
        // The popup's right edge is aligned with the row's right edge: a row at x 0 with width 720
        // and a popup width of 400 give xOff = 320.
        int xOff = likeViewLocation[0] + likeView.getWidth() - likePopup.getWidth();
        likePopup.showAtLocation(llLike, Gravity.TOP | Gravity.LEFT, xOff, y);
        // The arrow points at the icon's centre relative to the popup's left edge: an icon at x
        // 600 with width 40 gives 620 - 320 = 300.
        int offsetX = llLayoutLikeLocation[0] + llLike.getWidth() / 2 - xOff;
        likePopup.setArrowOffset(offsetX);

        return likePopup;
    }

    /**
     * Handles the worker's results on the UI side and posts its own follow-up messages (9 and 8)
     * to itself.
     */
    public class TrendHandler extends TopicMessageHandler {

        @Override
        public void handleMessage(Message msg) {
            // The base handler sees every message before this switch. A reply that arrives after
            // the tab was left finds no view to update.
            super.handleMessage(msg);
            // After the tab's view is gone, the base handler still sees the message, but none of
            // these cases run.
            if (getView() == null)
                return;

            switch (msg.what) {
                case 7:
                    // Invalidating makes the list rebuild all of its rows.
                    adapter.notifyDataSetInvalidated();
                    break;

                case 20:    // 初始化加载
                    // The initial load asks the worker, with what 1, for data from index 0 with
                    // timestamp 0.
                    Message m = new Message();
                    Bundle data = new Bundle();
                    data.putInt("topic_data_index", 0);
                    data.putLong("topic_data_timestamp", 0);
                    m.setData(data);
                    m.what = 1;
                    workerHandler.sendMessage(m);
                    hasLoaded = true;
                    break;

                case 19:    // 开始刷新
                    listView.startRefresh();
                    hasLoaded = true;
                    break;

                case 16:
                    // 将数据放入列表中
                    int index = msg.getData().getInt("topic_data_index");
                    List<Topic> topics = msg.getData().getParcelableArrayList("topic_data");
                    // 更新获取到的话题数据
                    updateTopicStatuses(topics);
                    // An index of -1 marks a load-more reply, which is appended. Any other index
                    // replaces the whole list.
                    if (index == -1) {    // 加载更多
                        adapter.addTopics(topics);
                        // Ten or more topics leave the footer active for another page; a page of
                        // 7, for example, marks the footer empty.
                        if (topics.size() >= 10) {
                            listView.setFooterEmpty(false);
                        } else {
                            listView.setFooterEmpty(true);
                        }
                        // Load more finishes through case 9 and skips case 8's update of the
                        // refresh time and badge.
                        sendEmptyMessage(9);
                        break;
                    } else {                            // 刷新
                        if (topics.size() >= 10) {
                            listView.setFooterEmpty(false);
                        } else {
                            listView.setFooterEmpty(true);
                        }
                        // The list is cleared before inserting, so a refresh never keeps old rows.
                        adapter.isOverLimit().clear();
                        adapter.addTopicsAt(index, topics);
                    }

                    Message m2 = new Message();
                    Bundle data2 = new Bundle();
                    // Setting date to true tells case 8 to record the current time as the last
                    // refresh.
                    data2.putBoolean("date", true);
                    m2.setData(data2);
                    m2.what = 8;
                    sendMessage(m2);
                    break;

                case 8:    // 刷新完成
                    // Only refreshes that delivered data set this flag. When it is set, the time
                    // is handed to the adapter and persisted.
                    if (msg.getData().getBoolean("date")) {
                        lastDate = new Date();
                        adapter.setCurrentTime(lastDate);
                        saveLastDate();
                    }
                    listView.stopRefresh();
                    adapter.notifyDataSetInvalidated();
                    // The empty hint and pull-to-load follow whether the adapter holds any topics
                    // after the change.
                    if (adapter.getCount() > 0) {
                        getView().findViewById(R.id.voiceListEmpty).setVisibility(View.INVISIBLE);
                        // 需要根据当前是否有内容显示而动态的开启上拉加载功能
                        listView.setPullLoadEnabled(true);
                        getView().requestLayout();
                    } else {
                        getView().findViewById(R.id.voiceListEmpty).setVisibility(View.VISIBLE);
                        // 需要根据当前是否有内容显示而动态的开启上拉加载功能
                        listView.setPullLoadEnabled(false);
                        getView().requestLayout();
                    }

                    // 刷新后消除消息提示数字
                    NotificationCounter.getInstance(getActivity()).clearFeeds();

                    if (getTabView() != null) {
                        // The badge is cleared only when the fragment has a tab view.
                        getTabView().setBadgeCount(0);
                    }
                    break;

                case 9:    // 加载更多完成
                    listView.stopLoadMore();
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() > 0) {
                        getView().findViewById(R.id.voiceListEmpty).setVisibility(View.INVISIBLE);
                        // 需要根据当前是否有内容显示而动态的开启上拉加载功能
                        listView.setPullLoadEnabled(true);
                        getView().requestLayout();
                    } else {
                        getView().findViewById(R.id.voiceListEmpty).setVisibility(View.VISIBLE);
                        // 需要根据当前是否有内容显示而动态的开启上拉加载功能
                        listView.setPullLoadEnabled(false);
                        getView().requestLayout();
                    }
                    break;

                case 17:    // 系统提示
                    // The prompt text arrives under the key sysstem_prompt_key and is shown as a
                    // long toast.
                    String prompt = msg.getData().getString("sysstem_prompt_key");
                    Toast.makeText(getActivity(), prompt, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    }
}
