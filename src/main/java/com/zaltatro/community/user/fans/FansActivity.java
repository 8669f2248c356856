/*
 * Shows the current user's followers as a paged list. onCreate checks the network and posts
 * refreshCode to the worker thread. handleWorkerMessage fetches a page through FansRequest, sets
 * hasMore and posts the same code back to onMessage. onMessage then replaces the loading view with
 * the list or with a text in emptyView. Reaching the list end calls onLoadMore, which runs the
 * same cycle with loadMoreDoneCode and appends the next page. After the first setFans, fansList is
 * the very list object the adapter shows and RemoveClickListener removes from.
 */
package com.zaltatro.community.user.fans;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.db.entity.Fans;
import com.zaltatro.community.db.entity.Topic;
import com.zaltatro.community.mycenter.UserInfoActivity;
import com.zaltatro.community.views.XListView;
import com.zaltatro.framework.component.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseCommonTitleFragmentActivity implements AdapterView.OnItemClickListener, XListView.XListViewListener{

	/**
	 * The worker receives a code and answers the UI with the same value, so loadFirstPageCode and
	 * refreshCode both equal 0x10001, and loadMoreCode and loadMoreDoneCode both equal 0x10002.
	 */
	private final int loadFirstPageCode = 0x10000 + 1;
	private final int refreshCode = 0x10000 + 1;
	private final int loadMoreCode = 0x10000 + 2;
	private final int loadMoreDoneCode = 0x10000 + 2;
	
	private final int weakNetworkCode = 0x10000 + 3;
	private final int connectionErrorCode = 0x10000 + 4;
	
    private XListView listView = null;
	private TextView emptyView = null;
	private FansAdapter adapter = null;
	private FansRequest request = null;
	private List fansList = null;
	private final int pageSize = 10;
	/**
	 * True when the last fetched page was full (size at least pageSize), which keeps the footer
	 * ready for another load.
	 */
	private boolean hasMore = false;
	private LinearLayout loadingRoot = null;
	/**
	 * Records whether pull-to-load has been enabled; it is set only after a non-empty first page,
	 * so load-more starts from a list with a last element.
	 */
	private boolean loadMorePending = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_fans_activity);
		
		initData();
		initViews();
		
		setupListView();
		
		// Without a network no request is posted, so the error text replaces the loading view at
		// once.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showMessage(getResources().getString(R.string.unite_net_error));
		}else{
	    	sendWorkerEmptyMessage(refreshCode);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		fansList = new ArrayList();
	    adapter = new FansAdapter(this);
	    request = new FansRequest(this);
	}
	
	
	/**
	 * 初始化组件
	 */
	private void initViews(){
        listView = (XListView) this.findViewById(R.id.a_f_listview);
        loadingRoot = (LinearLayout) this.findViewById(R.id.loading_progressbar_root);
        emptyView = (TextView) this.findViewById(R.id.no_date);
	}
	
	private void setupListView() {
		listView.setAdapter(adapter);
		listView.setHeaderEnabled(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnabled(false);
		setTitleButtonVisibility(View.GONE);
		setTitleText("粉丝");
		loadingRoot.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	
	@Override
	protected void onMessage(Message msg) {
		// Every result first reveals the list; the error branches then hide it again through
		// showMessage.
		loadingRoot.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		switch(msg.what){
		case refreshCode:
			if(fansList == null){
				showMessage("网络错误");
				if(loadMorePending){
                	listView.setPullLoadEnabled(false);
                	loadMorePending = false;
                }
			}else{
				if(fansList.size() <= 0){
					if(loadMorePending){
                    	listView.setPullLoadEnabled(false);
                    	loadMorePending = false;
                    }
					showMessage("暂无粉丝");
					emptyView.setVisibility(View.VISIBLE);
				}else{
					if(!loadMorePending){
						listView.setPullLoadEnabled(true);
						loadMorePending = true;
					}
					adapter.setFans(fansList);
				}
			}
			// A short last page hides the footer, e.g. 7 fans with pageSize 10 leaves hasMore
			// false.
			if (hasMore) {
				listView.setFooterEmpty(false);
			}else{
				listView.setFooterEmpty(true);
			}
			break;
		case loadMoreDoneCode:
			if(fansList != null){
				adapter.setFans(fansList);
			}
			listView.stopLoadMore();
			if (hasMore) {
				listView.setFooterEmpty(false);
			}else{
				listView.setFooterEmpty(true);
			}
			break;
		case weakNetworkCode:
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setVisibility(View.GONE);
			showMessage("网络不给力");
			break;
		case connectionErrorCode:
			listView.stopLoadMore();
			listView.stopRefresh();
			showMessage("网络连接异常");
			break;
		}
	}

	private void showMessage(String txt){
	    	listView.setVisibility(View.GONE);
	    	loadingRoot.setVisibility(View.GONE);
	    	emptyView.setText(txt);
	    	emptyView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		case refreshCode:
			// With no network the request is skipped and the current fansList is reported
			// unchanged; on the first run that is the empty list from initData.
			if (NetworkUtils.isNetworkAvailable(this)) {
				try{
					// A last key of -1 makes FansRequest leave out last_key, so the first page is
					// fetched.
					FansRequest.FansListResult result = request.getFans(-1, pageSize);  
					fansList =  result.getFans();
	        	}catch(RequestException e){
	        		e.printStackTrace();
	        		sendEmptyMessage(connectionErrorCode);
	        		break;
	        	}
	        	
				// A response that could not be parsed leaves the list null and is reported like a
				// request failure.
				if(fansList == null){
					sendEmptyMessage(connectionErrorCode);
	        		break;
				}
			}
			
			if(fansList != null && fansList.size() >= pageSize){
				hasMore = true;
			}else{
				hasMore = false;
			}
			
			sendEmptyMessage(refreshCode);
			break;
		case loadMoreDoneCode:
			// The next page is keyed by the relation key of the last fan held, so the list must
			// not be empty here.
			long lastKey = ((Fans)fansList.get(fansList.size() - 1)).getRelationKey();
            
			if(!NetworkUtils.isNetworkAvailable(this)){
				sendEmptyMessage(weakNetworkCode);
			}else{
	        	List tempList = null;
	        	try{
	        		FansRequest.FansListResult result = request.getFans(lastKey, pageSize);
	        		tempList = result.getFans();
	        	}catch(RequestException e){
	        		e.printStackTrace();
	        		tempList = null;
	        	}
	        	
	        	// With pageSize 10, a reply of 10 fans allows another load and 4 ends paging; a
	        	// failed request also ends it.
	        	if(tempList != null){
	        		if (tempList.size() >= pageSize) {
	        			hasMore = true;
					}else{
						hasMore = false;
					}
	        		fansList.addAll(tempList);
	        	}else{
	        		hasMore = false;
	        	}
				sendEmptyMessage(loadMoreDoneCode);
			}
			break;
		}
	}

	
	@Override
	public void onTouchDown() {
			
	}

	
	@Override
	public void onRefresh() {
	}

	

	@Override
	public void onLoadMore() {
		sendWorkerEmptyMessage(loadMoreDoneCode);
	}

	@Override
	protected void shouldStopPlayer() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if(position <= fansList.size()){
			// Positions are taken as one-based: position 3 opens the fan at index 2.
			Fans fans = (Fans) fansList.get(position - 1);
			// The Topic carries the fan to UserInfoActivity: its time-stamp field holds the
			// follower's user key and its content the nickname.
			Topic topic = new Topic();
			topic.setTimeStamp(fans.getFollowerUserKey());
			topic.setContent(fans.getNickname());
			Intent intent = new Intent(this,UserInfoActivity.class);
			intent.putExtra("topic_key", (Parcelable) topic);
			startActivity(intent);
		}
	}
	
	
}
