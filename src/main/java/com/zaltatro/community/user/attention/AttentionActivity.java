/*
 * Shows the current user's follow list page by page and opens a user's profile on tap. Loading
 * runs in two halves that share focusList and hasMore. handleWorkerMessage fetches a page through
 * FocusRequest and posts a code back; onMessage applies that page to FocusAdapter and the list
 * footer. The first page starts from onCreate and later pages from onLoadMore, each using the last
 * loaded item's focus id as a cursor. A missing network, a failed request or an empty list is
 * shown as a text message in place of the list.
 */
package com.zaltatro.community.user.attention;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Focus;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.mycenter.UserInfoActivity;
import com.zaltatro.community.views.XListView;
import com.zaltatro.framework.component.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：关注列表  
 */
public class AttentionActivity extends BaseCommonTitleFragmentActivity implements AdapterView.OnItemClickListener,
        XListView.XListViewListener {

    /**
     * Request and reply codes share values in pairs: the worker's initial-load code and its UI
     * reply are both 65537, and load-more and its reply are both 65538. Each switch therefore has
     * at most one case per value.
     */
    private final int refreshMsg = 65537;
    private final int initialLoadMsg = 65537;
    private final int loadMoreMsg = 65538;
    private final int loadMoreDoneMsg = 65538;
    private final int noNetworkMsg = 65539;
    private final int connectionErrorMsg = 65540;
    private XListView listView = null;
    private FocusAdapter adapter = null;
    private FocusRequest focusRequest = null;
    private List focusList = null;
    /**
     * A page returning at least this many items, 10, is taken to mean more may follow.
     */
    private final int pageSize = 10;
    private boolean hasMore = false;
    private LinearLayout loadingView = null;
    private TextView emptyText = null;
    /**
     * Mirrors whether pull-to-load is on, so setPullLoadEnabled is called only when the state
     * actually changes.
     */
    private boolean footerVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attention_fans_activity);
        initFields();
        findViews();
        setupViews();
        // Without a network the load is never queued, and the spinner is replaced by the error
        // text.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showEmptyMessage(getResources().getString(R.string.unite_net_error));
        } else {
            sendWorkerEmptyMessage(initialLoadMsg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initFields() {
        focusList = new ArrayList();
        adapter = new FocusAdapter(this);
        focusRequest = new FocusRequest(this);
    }

    private void findViews() {
        listView = (XListView) this.findViewById(R.id.a_f_listview);
        loadingView = (LinearLayout) this.findViewById(R.id.loading_progressbar_root);
        emptyText = (TextView) this.findViewById(R.id.no_date);
    }

    private void setupViews() {
        listView.setAdapter(adapter);
        listView.setHeaderEnabled(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setFooterEmpty(true);
        listView.setPullLoadEnabled(false);
        setTitleButtonVisibility(View.GONE);
        setTitleText("关注");
        // The spinner stays up and the list stays hidden until the first reply reaches onMessage.
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void onMessage(Message msg) {
        // Every reply clears the spinner and shows the list; the error cases then hide the list
        // again through showEmptyMessage.
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        switch (msg.what) {
            // Hands the merged list to the adapter, then hides the footer once a short or failed
            // page has cleared hasMore.
            case loadMoreDoneMsg:
                if (focusList != null) {
                    adapter.replaceFocusList(focusList);
                }
                listView.stopLoadMore();
                if (hasMore) {
                    listView.setFooterEmpty(false);
                } else {
                    listView.setFooterEmpty(true);
                }
                break;
            case noNetworkMsg:
                showEmptyMessage("网络不给力");
                listView.stopRefresh();
                listView.stopLoadMore();
                break;
            case connectionErrorMsg:
                showEmptyMessage("网络连接异常");
                listView.stopRefresh();
                listView.stopLoadMore();
                break;
            // Pull-to-load is turned on only when the first page has items. That keeps the
            // load-more path, which reads the last element, away from an empty list.
            case initialLoadMsg:
                if (this.focusList == null) {
                    showEmptyMessage("网络错误");
                    if (footerVisible) {
                        listView.setPullLoadEnabled(false);
                        footerVisible = false;
                    }
                } else if (focusList.size() <= 0) {
                    if (footerVisible) {
                        listView.setPullLoadEnabled(false);
                        footerVisible = false;
                    }
                    showEmptyMessage("暂无关注");
                } else {
                    if (footerVisible == false) {
                        listView.setPullLoadEnabled(true);
                        footerVisible = true;
                    }
                    adapter.replaceFocusList(focusList);
                }
                if (hasMore) {
                    listView.setFooterEmpty(false);
                } else {
                    listView.setFooterEmpty(true);
                }
                break;
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case initialLoadMsg:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        // A cursor of -1 requests the first page; FocusRequest omits last_key for
                        // any negative cursor.
                        focusList = focusRequest.requestFocusList(-1, pageSize).getFocusList();
                    } catch (RequestException e) {
                        sendEmptyMessage(connectionErrorMsg);
                        return;
                    }
                    if (focusList == null) {
                        sendEmptyMessage(connectionErrorMsg);
                    } else {
                        // For example, a first page of 10 items sets hasMore to true, while 7
                        // items sets it to false and leaves the footer empty.
                        if (focusList != null && focusList.size() >= pageSize) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        sendEmptyMessage(initialLoadMsg);
                    }

                } else {
                    sendEmptyMessage(noNetworkMsg);
                }
                break;
            case loadMoreMsg:
                List newItems = null;
                // The cursor is the focus id, taken from relation_key, of the last item loaded so
                // far.
                long lastId = ((Focus) focusList.get(focusList.size() - 1)).getFocusId();

                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        newItems = focusRequest.requestFocusList(lastId, pageSize).getFocusList();
                    } catch (RequestException e) {
                        // A failed request is only printed; newItems stays null, which ends paging
                        // below.
                        e.printStackTrace();
                    }

                    // For example, with 10 items already loaded and 4 returned, hasMore becomes
                    // false and the merged list holds 14.
                    if (newItems != null) {
                        if (newItems.size() >= pageSize) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        // A new list is built and the reference swapped, so the list the UI thread
                        // last handed to the adapter is never changed in place.
                        List merged = new ArrayList(focusList);
                        merged.addAll(newItems);
                        focusList = merged;
                    } else {
                        hasMore = false;
                    }
                    sendEmptyMessage(loadMoreDoneMsg);
                } else {
                    sendEmptyMessage(noNetworkMsg);
                }
                break;
        }
    }

    /**
     * 网络错误、网络不稳定、暂无数据的提示都在该方法中显示
     */
    private void showEmptyMessage(String message) {
        // Hides both the list and the spinner so that only the message text remains visible.
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTouchDown() {
        // nothing to do.
    }

    @Override
    public void onRefresh() {
        // nothing to do.
    }

    @Override
    public void onLoadMore() {
        // The fetch runs in handleWorkerMessage; the reply arrives in onMessage under the same
        // code value.
        sendWorkerEmptyMessage(loadMoreMsg);
    }

    @Override
    protected void shouldStopPlayer() {
        // Closes the screen.
        finish();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // List positions are treated as one past the element index, so position 1 opens the first
        // followed user; the check keeps the position no greater than the list size.
        if (position <= focusList.size()) {
            Focus focusItem = (Focus) focusList.get(position - 1);
            Topic item = new Topic();
            // The followed user's id travels in the Topic's time-stamp field and the nickname in
            // its content field; the Topic is passed as a Parcelable extra under topic_key.
            item.setTimeStamp(focusItem.getFocusUserId());
            item.setContent(focusItem.getUserHead());
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("topic_key", (Parcelable) item);
            startActivity(intent);
        }
    }

}
