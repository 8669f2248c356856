/*
 * Shows a paged grid of material items fetched from a server, and falls back to a serialized copy
 * of an earlier page when the network fails. onCreate and the empty-text click post 256 to
 * workerHandler. handleWorkerMessage then calls loadMaterialList and answers on handler with 256
 * (items to append), 257 (empty page) or 259 (network error). Each of those later posts 258, which
 * hides the header or footer through messages that repost themselves and move a margin 10 px every
 * 10 ms. pageIndex, localLoaded, networkError and imgInfoList are shared by both handlers' paths.
 */
package com.zaltatro.community.record.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.community.R;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.ScreenSize;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.framework.component.base.BaseCommonTitleFragmentActivity;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.network.ApiClient;
import com.zaltatro.framework.network.ResultCallback;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class BackPicFragmentActivity extends BaseCommonTitleFragmentActivity {
    private BackPicAdapter adapter = null;
    private GridView gridView;
    private LinearLayout headerLayout; //头部布局
    private LinearLayout headerLayoutRoot; //头部布局容器
    private LinearLayout footerLayout; //底部布局
    /**
     * Next page to request. loadMaterialList increments it on every call, including failed ones
     * and the retry after a cache read; only onClick resets it to 1.
     */
    private int pageIndex = 1; //请求的页码
    private TextView emptyText;
    TextView footerHint;
    /**
     * Set once the cache has been read or a page came back empty or failed. While true, fetched
     * pages are not written to the cache, and a network failure reports an error instead of
     * reading the cache again.
     */
    boolean localLoaded = false;
    /**
     * Reset at the start of each loadMaterialList call and set only when the request throws with
     * error code 1.
     */
    private boolean networkError = false;
    /**
     * Passes items from loadMaterialList to handleWorkerMessage. It also carries the cached list,
     * read after a network failure, into the next loadMaterialList call.
     */
    private List imgInfoList;

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 256:
                // Items are appended, so later pages extend the grid rather than replace it.
                for (MaterialListParser.MaterialItem item : (List<MaterialListParser.MaterialItem>) msg.obj) {
                    adapter.getItems().add(item);
                }
                this.adapter.notifyDataSetChanged();
                this.handler.sendEmptyMessageDelayed(258, 500);
                break;
            case 257: //当前页没有新数据
                footerLayout.findViewById(R.id.footer_progressbar).setVisibility(View.GONE);
                footerHint.setText("暂无新数据");
                localLoaded = true;
                this.handler.sendEmptyMessageDelayed(258, 1000);
                break;
            case 258: //收起头部或底部
                // The header counts as shown while its top margin is above minus its height. In
                // that case the header is hidden; otherwise the footer is hidden.
                if (((LinearLayout.LayoutParams) headerLayout.getLayoutParams()).topMargin > -headerLayout.getHeight()) {
                    handler.sendEmptyMessage(260);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    handler.sendEmptyMessage(262);
                }
                // Overrides the visibility set just above, so the empty text depends only on
                // whether the adapter holds any items.
                if (adapter.getCount() > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;
            case 260: //隐藏头部动画
                this.headerLayoutRoot.setVisibility(View.GONE);
                LinearLayout.LayoutParams backHeaderParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
                // Example with a 45 px header starting at margin 0: the margin steps through -10,
                // -20, -30, -40 and -50, then the next message clamps it to -45 and stops, six
                // frames in all.
                if (backHeaderParams.topMargin <= -headerLayout.getHeight()) {
                    backHeaderParams.topMargin = -headerLayout.getHeight();
                    // Cancels any other queued step, so a second chain started while one was
                    // running does not keep moving the margin.
                    handler.removeMessages(260);
                } else {
                    backHeaderParams.topMargin -= 10;
                    handler.sendEmptyMessageDelayed(260, 10);
                }
                headerLayout.setLayoutParams(backHeaderParams);
                break;
            case 262: //隐藏底部布局的动画
                LinearLayout.LayoutParams footerHideParams = (LinearLayout.LayoutParams) footerLayout.getLayoutParams();
                if (footerHideParams.bottomMargin <= -footerLayout.getHeight()) {
                    footerHideParams.bottomMargin = -footerLayout.getHeight();
                    handler.removeMessages(262);
                } else {
                    footerHideParams.bottomMargin -= 10;
                    handler.sendEmptyMessageDelayed(262, 10);
                }
                footerLayout.setLayoutParams(footerHideParams);
                break;
            case 263: //显示底部布局的动画
                footerLayout.findViewById(R.id.footer_progressbar).setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams footerShowParams = (LinearLayout.LayoutParams) footerLayout.getLayoutParams();
                if (footerShowParams.bottomMargin >= 0) {
                    footerShowParams.bottomMargin = 0;
                    handler.removeMessages(263);
                } else {
                    footerShowParams.bottomMargin += 10;
                    handler.sendEmptyMessageDelayed(263, 10);
                }
                footerLayout.setLayoutParams(footerShowParams);
                break;
            case 259: //网络异常，刷新失败动画
                footerLayout.findViewById(R.id.footer_progressbar).setVisibility(View.GONE);
                footerHint.setText("网络错误");
                localLoaded = true;
                this.handler.sendEmptyMessageDelayed(258, 500);
                break;
            case 261: //显示头部的动画
                LinearLayout.LayoutParams downParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
                // Steps the margin up toward 0 and clamps it there; onClick starts this so the
                // header slides back in while the reload runs.
                if (downParams.topMargin >= 0) {
                    downParams.topMargin = 0;
                    handler.removeMessages(261);
                } else {
                    downParams.topMargin += 10;
                    handler.sendEmptyMessageDelayed(261, 10);
                }
                headerLayout.setLayoutParams(downParams);
                break;
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 256: //刷新
                if (loadMaterialList()) {
                    // The field is cleared after posting. A later failed request leaves the field
                    // untouched, so without this it would hand the same items to the grid again.
                    handler.obtainMessage(256, imgInfoList).sendToTarget();
                    imgInfoList = null;
                } else if (networkError) {
                    // The first network failure loads the cached list into imgInfoList and reposts
                    // 256. If that request fails again, loadMaterialList skips parsing, so it
                    // returns the cached list. Later failures only show the error.
                    if (!localLoaded) {
                        imgInfoList = loadList(StoragePaths.typeDir + "1.txt");
                        localLoaded = true;
                        workerHandler.sendEmptyMessage(256);
                    } else {
                        handler.sendEmptyMessage(259);
                    }
                } else {
                    // Reached when the request worked, or failed with a code other than 1, but
                    // produced no items.
                    handler.sendEmptyMessage(257);
                }
                break;
        }
    }

    private boolean loadMaterialList() {
        MaterialRequest request = new MaterialRequest();
        //文件的序号
        request.setFileIndex(pageIndex++);
        // Picks the 450x300 folder for HSCREEN density and 300x200 otherwise; the debug-log flag
        // selects the test URL resource instead of the release one.
        if (AppUtils.getScreenDensity(this) == ScreenSize.HSCREEN) {
            //文件的名字
            if (VoiceLog.isDebugEnabled()) {
                request.setFileName(this.getString(R.string.record_material_url_test) + "/info/450x300/");
            } else {
                request.setFileName(this.getString(R.string.record_material_url) + "/info/450x300/");
            }
        } else {
            //文件的名字
            if (VoiceLog.isDebugEnabled()) {
                request.setFileName(this.getString(R.string.record_material_url_test) + "/info/300x200/");
            } else {
                request.setFileName(this.getString(R.string.record_material_url) + "/info/300x200/");
            }
        }

        ResultCallback callback = new MaterialResponseHandler();
        MaterialListParser parser = new MaterialListParser();
        networkError = false;
        try {
            ApiClient.execute(request, callback);
        } catch (RequestException e) {
            int errorCode = e.getErrorCode();
            e.clearError();
            // Only error code 1 marks a network error; any other code falls through to parsing
            // whatever the callback received.
            if (1 == errorCode) {
                networkError = true;
            }
            e.printStackTrace();
        }

        if (!networkError) {
            // The callback fills the parser, and its items replace imgInfoList, so a cached list
            // left there is dropped after a successful request.
            callback.deliver(parser);
            imgInfoList = parser.getItems();
            // Each non-empty page fetched while localLoaded is false overwrites the same file, so
            // the cache holds the latest such page.
            if (!localLoaded && imgInfoList != null && imgInfoList.size() > 0) {
                saveList(imgInfoList, StoragePaths.typeDir + "1.txt");
            }
        }
        if (null == imgInfoList) {
            VoiceLog.logError("imgInfoList is null");
            return false;
        }
        // True only for a non-empty list, whether freshly parsed or left over from the cache read.
        return 0 == imgInfoList.size() ? false : true;
    }

    // 序列化存取数据
    private void saveList(List list, String filePath) {
        // Write failures are only printed; the finally closes the file stream even when the
        // ObjectOutputStream constructor throws before out exists.
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(filePath);
            ObjectOutputStream out = new ObjectOutputStream(
                    fileOut);
            out.writeObject(list);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fileOut);
        }
    }

    /**
     * Returns null when the file is missing or unreadable, or when it holds an object that is not
     * a List, because every exception is caught. The caller treats null as no data.
     */
    private List loadList(String filePath) {
        List list = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(filePath);
            ObjectInputStream in = new ObjectInputStream(
                    fileIn);
            list = (List) in.readObject();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fileIn);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_backpic);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        headerLayoutRoot = (LinearLayout) findViewById(R.id.header_layout_root);
        footerLayout = (LinearLayout) findViewById(R.id.footer_layout);
        footerHint = (TextView) findViewById(R.id.footer_hint_text);
        this.gridView = (GridView) findViewById(R.id.gridViewPic);
        emptyText = (TextView) findViewById(R.id.text_empty);
        if (null == this.adapter) {
            this.adapter = new BackPicAdapter(this);
        }
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnScrollListener(new LoadMoreScrollListener(this));
        // Starts the first page load; results come back through onMessage.
        workerHandler.sendEmptyMessage(256);
        setTitleText("素材中心");
        setTitleButtonVisibility(View.GONE);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_empty:
                // Restarts from page 1 and clears localLoaded, so the cache can be written or read
                // again.
                pageIndex = 1;
                localLoaded = false;
                workerHandler.sendEmptyMessage(256);
                handler.sendEmptyMessage(261);
                view.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void shouldStopPlayer() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
