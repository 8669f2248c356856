/*
 * Hosts the voice recording screen with three template tabs, talk, sing and how, shown one at a
 * time in a single ViewFlow. Each tab's templates are parsed once from a JSON text file,
 * preferring a downloaded copy under typeDir over the bundled asset. They are scaled to the topic
 * layout size, and the date and city fill two template field types. Recording hooks from
 * BaseRecordFragmentActivity update the record button and publish the current template; after
 * saving, the screen finishes and asks MainActivity to show its trend tab. A receiver registered
 * in onCreate and removed in onDestroy handles watermark, material and long-click actions.
 */
package com.zaltatro.community.record.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zaltatro.community.R;
import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.record.adapter.DrawTextToImageAdapter;
import com.zaltatro.community.record.entity.RecordItem;
import com.zaltatro.community.record.entity.RecordSettings;
import com.zaltatro.community.record.widget.CircleFlowIndicator;
import com.zaltatro.community.record.widget.ViewFlow;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.framework.location.BaiduLocationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordFragmentActivity extends BaseRecordFragmentActivity implements View.OnClickListener {
   
    ViewFlow viewFlow;
    RadioGroup radioGroup;
    DrawTextToImageAdapter talkAdapter;
    DrawTextToImageAdapter singAdapter;
    DrawTextToImageAdapter howAdapter;
    /**
     * Parsed template lists, built once per tab by the show methods and kept for later tab
     * switches; each stays null until its tab is first shown, or when both parse attempts fail.
     */
    ArrayList talkList;
    ArrayList singList;
    ArrayList howList;
    /**
     * Template passed to publishTopic; onRecordPrepare uses it without a null check.
     */
    RecordItem currentItem;
    /**
     * Either the location-city attribute from the application or a placeholder, in which case the
     * location helper is given a callback; parseItems copies the value into TYPE_FOUR fields when
     * a list is parsed.
     */
    String city;
    /**
     * Today's date as yyyy-MM-dd, copied by parseItems into TYPE_THREE fields.
     */
    private String date;
    private CircleFlowIndicator flowIndicator;
    private Button moreButton;
    int[] viewSize;
    private RelativeLayout toggleBtnLayout;
    /**
     * Topic layout size as width then height; parseItems scales by it, so it must be set before
     * the first show call.
     */
    private int[] screenSize;
    private int[] deviceSize;
    /**
     * Passed to setVoiceAnimation and publishTopic; onCreate sets it to 1.
     */
    int mode;
    private User currentUser;
    
    private com.zaltatro.framework.location.LocationCallback locationListener = new LocationCallback(this);
    
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new TabCheckedChangeListener(this);
    
    boolean ready = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_fragment_activity);
        setTitleText("说点什么");
        setTitleButtonVisibility(View.GONE);
        setSendButtonVisibility(View.GONE);
        setSendButtonText("发布");
        setTitleButtonBackground(R.drawable.record_fragment_send_btn_unenable);
        mButtonRecord.setText(R.string.record_btn_text);
        initViews();
        // A cached city avoids a location request; otherwise the placeholder is used and the
        // helper reports back through locationListener.
        if (CommunityApplication.getInstance().hasAttribute("location-city")) {
            city = (String)CommunityApplication.getInstance().getAttribute("location-city");
        } else {
            city = "未知";
            BaiduLocationHelper.getInstance(getApplicationContext()).setCallback(locationListener);
        }
        // date and city are set before showTalkPage because parseItems copies them into template
        // fields.
        date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        deviceSize = AppUtils.getScreenSize((Context) this);
        currentUser = UserHolder.getCurrentUser();
        mode = 1;
        setVoiceAnimation(mode);
        // The toggle layout is resized to the topic layout size, which also becomes the scaling
        // base for every parsed template.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)toggleBtnLayout.getLayoutParams();
        screenSize = AppUtils.getTopicLayoutSize(this);
        
        params.width = screenSize[0];
        params.height = screenSize[1];
        toggleBtnLayout.setLayoutParams(params);
        viewSize = new int[2];
        // Must follow the screenSize assignment above, since parseItems reads screenSize.
        showTalkPage();
        // The first talk template becomes current only when the talk list was parsed; getItem(0)
        // reads from the adapter showTalkPage just filled.
        if (talkList != null) {
        	currentItem = (RecordItem)talkAdapter.getItem(0);
        	viewFlow.setCurrentView(currentItem.getView());
        }
        // Registered at the end of onCreate and unregistered in onDestroy, so the receiver is live
        // only for this activity's lifetime.
        IntentFilter filter =new IntentFilter();  
        filter.addAction("com.zaltatro.community.refresh_watermark");  
        filter.addAction("com.zaltatro.community.material_down_and_unzip_finish");
        filter.addAction("com.zaltatro.community.long_click");
        filter.addAction("com.zaltatro.community.long_click_up");
        registerReceiver(receiver, filter);
    }

    /**
     * Wires the ViewFlow, indicator, tab group and more button, and creates one adapter per tab;
     * it must run before showTalkPage, which uses viewFlow and talkAdapter.
     */
    private void initViews() {
        viewFlow = (ViewFlow)findViewById(R.id.record_fragment_viewflow);
        flowIndicator = (CircleFlowIndicator)findViewById(R.id.record_fragment_viewflowindic);
        viewFlow.setFlowIndicator(flowIndicator);
        viewFlow.setOnPageChangeListener(pageChangeListener);
        toggleBtnLayout = (RelativeLayout)findViewById(R.id.record_fragment_toggle_btn_layout);
        radioGroup = (RadioGroup)findViewById(R.id.record_fragment_radio_group);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        moreButton = (Button)findViewById(R.id.more_btn);
        moreButton.setOnClickListener(this);
        talkAdapter = new DrawTextToImageAdapter(this);
        singAdapter = new DrawTextToImageAdapter(this);
        howAdapter = new DrawTextToImageAdapter(this);
        viewFlow.setOnPositionListener(new ViewFlowPositionListener(this));
    }
    
    /**
     * Prefers a downloaded template file under typeDir and falls back to the bundled asset.
     * The parsed list is cached, so later calls only rebind the adapter.
     */
    final void showTalkPage() {
        if (talkList == null) {
        	String fileName = StoragePaths.typeDir + "talk/talk.txt";
        	File file = new File(fileName);
        	if(file.isFile() && file.exists()) {
        		talkList = parseItems(fileName, true);
        	} else {
        		talkList = parseItems("talk/talk.txt", false);
        	} 
        	// A downloaded file that fails to parse leaves null here, so the bundled asset is
        	// parsed as the fallback.
        	if (talkList == null) {
        		talkList = parseItems("talk/talk.txt", false);
            }
        }
        // Setting this adapter replaces the previous tab's pages in the shared ViewFlow, and
        // setSelection(0) returns to the first template.
        talkAdapter.setData(talkList);
        viewFlow.setAdapter(talkAdapter);
        talkAdapter.notifyDataSetChanged();
        viewFlow.setSelection(0);
    }
    
    /**
     * Same flow as showTalkPage for sing/sing.txt, with its own cached list and adapter.
     */
    final void showSingPage() {
        if (singList == null) {
        	String fileName = StoragePaths.typeDir + "sing/sing.txt";
        	File file = new File(fileName);
        	if(file.isFile() && file.exists()) {
				singList = parseItems(fileName, true);
        	} else {
        		singList = parseItems("sing/sing.txt", false);
        	} 
        	if(singList == null) {
        		singList = parseItems("sing/sing.txt", false);
            }
        }
        singAdapter.setData(singList);
        viewFlow.setAdapter(singAdapter);
        singAdapter.notifyDataSetChanged();
        viewFlow.setSelection(0);
    }
    
    /**
     * Same flow as showTalkPage for how/how.txt.
     */
    final void showHowPage() {
        if (howList == null) {
        	String fileName = StoragePaths.typeDir + "how/how.txt";
        	File file = new File(fileName);
        	if(file.isFile() && file.exists()) {
        		howList = parseItems(fileName, true);
        	} else {
        		howList = parseItems("how/how.txt", false);
            } 
        	if(howList == null) {
        		howList = parseItems("how/how.txt", false);
            }
        }
        howAdapter.setData(howList);
        viewFlow.setAdapter(howAdapter);
        howAdapter.notifyDataSetChanged();
        viewFlow.setSelection(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
     * throws, so the two calls must stay matched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * A cancelled recording reveals the send button hidden in onCreate.
     */
    @Override
    protected void onRecordCancelled() {
        setSendButtonVisibility(View.VISIBLE);
    }

    protected void onRecordReset() {
    }
    
    /**
     * Publishes the current template and its view; currentItem is set in onCreate only when the
     * talk list parsed.
     */
    @Override
    protected void onRecordPrepare() {
        publishTopic(mode, currentItem, currentUser, currentItem.getView());
    }

    /**
     * finish only schedules the close, so the handler still runs; removing pending what 0 messages
     * first leaves a single showTrendTab request queued.
     */
    @Override
    protected void onSaveComplete() {
        finish();
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    /**
     * While recording, leaving needs confirmation through the dialog; otherwise bitmaps are
     * recycled before closing.
     */
    @Override
    protected void shouldStopPlayer() {
        if (mIsRecording) {
            showExitDialog();
        } else {
            recycleBitmaps();
            finish();
        }
    }
    
    private void showExitDialog() {
        CommonDialog dialog = new CommonDialog(this, R.layout.delete_dialog_layout);
        dialog.setContentText("是否退出发布");
        dialog.setOkText("确定");
        dialog.setCancelText("取消");
        dialog.setOkCallback(new DismissAndFinishClickListener(this, dialog));
        dialog.setCancelCallback(new DismissClickListener(this, dialog));
        dialog.show();
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 0:
                MainActivity.instance.showTrendTab();
                break;
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        int what = msg.what;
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
        if (mIsRecording) {
            mButtonRecord.setText(R.string.reset_record_btn_text);
        } else {
            mButtonRecord.setText(R.string.record_btn_text);
        }
    }
    
    @Override
    protected void onRecordReady() {
        mButtonRecord.setText(R.string.reset_record_btn_text);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back follows the same rules as shouldStopPlayer and is consumed here; other keys go to
        // the superclass.
        case KeyEvent.KEYCODE_BACK:
            if (mIsRecording) {
                showExitDialog();
            } else {
                recycleBitmaps();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.more_btn:
            startActivity(new Intent(this, BackPicFragmentActivity.class));
            break;
        }
    }

    
    private ViewFlow.PageChangeListener pageChangeListener = new ViewFlowListener(this);
    
    /**
     * Reads a JSON array of templates from a file path when isInputStream is true, or from an
     * asset path otherwise, and turns each entry into a RecordItem with its RecordSettings list.
     * Any exception, including a missing key, bad JSON or an unreadable file, makes it return null
     * instead of a partial list.
     */
    ArrayList parseItems(String xmlString, boolean isInputStream) {
        ArrayList itemsList = new ArrayList();
        try {            
            String backPicInfo = readStream(isInputStream ? (new FileInputStream(xmlString)) : getAssets().open(xmlString));
            JSONArray parentArray = new JSONArray(backPicInfo);
            int size = parentArray.length();
            for(int i = 0; i < size; i++) {
            	RecordItem recordItem = new RecordItem();
            	JSONObject jsonObject = parentArray.getJSONObject(i);
            	// The raw x, y, height and width land in duration, size, position and status,
            	// which are rescaled just below.
            	int backLeft = jsonObject.getInt("x");
            	int backTop = jsonObject.getInt("y");
            	int backHeight = jsonObject.getInt("height");
            	int backWidth = jsonObject.getInt("width");
            	recordItem.setDuration(backLeft);
            	recordItem.setSize(backTop);
            	recordItem.setPosition(backHeight);
            	recordItem.setStatus(backWidth);
            	
            	// template coordinates are based on a 456x304 layout
        		recordItem.setPosition((int)(recordItem.getPosition() * screenSize[1] / 304.0F));
        		recordItem.setStatus((int)(recordItem.getStatus() * screenSize[0] / 456.0F));
        		
        		recordItem.setDuration((int)(recordItem.getDuration() * screenSize[0] / 456.0F));
        		recordItem.setSize((int)(recordItem.getSize() * screenSize[1] / 304.0F));
        		
        		// A missing baseBackground or baseBackgroundId key throws in getString, so the
        		// whole method returns null.
        		recordItem.setTitle(jsonObject.getString("baseBackground") == null ? ""
        				: jsonObject.getString("baseBackground"));
        		recordItem.setFilePath(jsonObject.getString("baseBackgroundId") == null ? ""
        				: jsonObject.getString("baseBackgroundId"));
        		
        		// views is read as a string and parsed again as a nested array.
        		String viewJsonString = jsonObject.getString("views");
        		JSONArray viewArray = new JSONArray(viewJsonString);
        		int textCount = viewArray.length();
        		ArrayList textViewList = new ArrayList();
        		for(int j = 0; j < textCount; j++) {
        			JSONObject viewJsonObject = viewArray.getJSONObject(j);
        			RecordSettings recordSettings = new RecordSettings();
        			// Each view's type, id, height and width land in bitRate, channels, sampleRate
        			// and quality; the later steps branch on bitRate.
        			recordSettings.setBitRate(viewJsonObject.getInt("type"));
        			recordSettings.setChannels(viewJsonObject.getInt("id"));
        			recordSettings.setName(viewJsonObject.getString("content") == null ? ""
        					: viewJsonObject.getString("content"));
        			recordSettings.setSampleRate(viewJsonObject.getInt("height"));
        			recordSettings.setQuality(viewJsonObject.getInt("width"));
        			recordSettings.setOutputPath(viewJsonObject.getString("markBackground") == null ? ""
        					: viewJsonObject.getString("markBackground"));
	                recordSettings.setMaxDuration(viewJsonObject.getInt("length"));
	                recordSettings.setVolume(viewJsonObject.getInt("color"));
	                recordSettings.setMinDuration(viewJsonObject.getInt("size"));
        			recordSettings.setFormat(viewJsonObject.getInt("maxLines"));
        			
        			// rule is split on the letter x, so 3x2 gives the markers 3 and 2, and a rule
        			// without x gives one marker.
        			String ruleString = viewJsonObject.getString("rule");
        			String[] ruleA = ruleString.split("x");
        			int rulesSize = ruleA.length;
        			ArrayList ruleList = new ArrayList();
        			for (int k = 0; k < rulesSize; k++) {
        				ruleList.add(ruleA[k]);
        			}
        			recordSettings.setMarkers(ruleList);
        			
        			// Type three and type four fields show today's date and the city instead of
        			// their JSON content.
        			if(recordSettings.getBitRate() == RecordSettings.TYPE_THREE)  {
        				recordSettings.setName(date);
        			} else if(recordSettings.getBitRate() == RecordSettings.TYPE_FOUR) {
        				recordSettings.setName(city);
        			}
        			
        			recordSettings.setWidth((int)(recordSettings.getWidth() * screenSize[0] / 456.0F));
        			recordSettings.setHeight((int)(recordSettings.getHeight() * screenSize[1] / 304.0F));
        			
        			
        			// Density 1.5 is the baseline: at density 3.0 the scale is 2, so a height of
        			// 20 becomes 40, while exactly 1.5 leaves both values as parsed.
        			if (recordSettings.getBitRate() == RecordSettings.TYPE_TWO) {
        				float dpi = getResources().getDisplayMetrics().density;
        				if (dpi > 1.5) {
        	                float scale = (float) (dpi / 1.5);
        	                recordSettings.setSampleRate((int)(recordSettings.getSampleRate() * scale));
        	                // Only type two adds 0.5 before truncating the width, rounding it
        	                // instead of flooring it.
        	                recordSettings.setQuality((int)(recordSettings.getQuality() * scale + 0.5));
        	    		} else if (dpi < 1.5) {
        	    			// Below the baseline, type two shrinks through scaleDp, so 25 becomes
        	    			// 18.
        	    			recordSettings.setSampleRate(scaleDp(this, recordSettings.getSampleRate()));
        	                recordSettings.setQuality(scaleDp(this, recordSettings.getQuality()));
        	    		}
        			} else if(recordSettings.getBitRate() == RecordSettings.TYPE_ONE) {
        			    float dpi = getResources().getDisplayMetrics().density;
		    			if (dpi > 1.5) {
			                float scale = (float) (dpi / 1.5);
			                recordSettings.setSampleRate((int)(recordSettings.getSampleRate() * scale));
			                recordSettings.setQuality((int)(recordSettings.getQuality() * scale));
			    		} else if (dpi < 1.5) {
			    			// Below the baseline, type one scales by the topic layout against a
			    			// 450 by 300 base; with a layout 600 high, a height of 20 becomes 40.
			    			recordSettings.setSampleRate((int)(recordSettings.getSampleRate() * screenSize[1] / 300.0F));
			                recordSettings.setQuality((int)(recordSettings.getQuality() * screenSize[0] / 450.0F));
			    		}
        			}
	                textViewList.add(recordSettings);
        		}
        		recordItem.setTags(textViewList);
                itemsList.add(recordItem);
            }
            return itemsList;
            
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Shrinks a size for low-density screens.
     */
    public static int scaleDp(Context context, float value) {
        final float sdpi = context.getResources().getDisplayMetrics().density;
        // The result is value times 0.7, rounded half up for non-negative input: 10 gives 7 and 25
        // gives 18.
        return (int) (value * 0.7 + 0.5);
    }
    
    /**
     * Decodes the stream as UTF-8 line by line, ending every line with a newline, and closes the
     * stream even when reading fails; a null stream gives null.
     */
    public String readStream(InputStream is) throws IOException {
        String json = null;
        if (is != null) {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                json = builder.toString();
            } finally {
                is.close();
            }
        }
        return json;
    }
    
    private BroadcastReceiver receiver = new MaterialRefreshReceiver(this);
    
    /**
     * With exactly five templates the new one is appended, making six; with any other count the
     * last template is replaced, so a list of six stays at six. A null list, meaning the tab was
     * never shown, is left alone.
     */
    void  addTalkItem(RecordItem recordItem) {
        if (talkList != null) {
            int size = talkList.size();
            if (size == 5) {
                talkList.add(recordItem);
            } else {
                talkList.remove(talkList.size() - 1);
                talkList.add(recordItem);
            }
        }
    }
    
    /**
     * Same five-item rule as addTalkItem, applied to the sing list.
     */
    void  addSingItem(RecordItem recordItem) {
        if (singList != null) {
            int size = singList.size();
            if (size == 5) {
                singList.add(recordItem);
            } else {
                singList.remove(singList.size() - 1);
                singList.add(recordItem);
            }
        }
    }
    
    /**
     * Same five-item rule as addTalkItem, applied to the how list.
     */
    void  addHowItem(RecordItem recordItem) {
        if (howList != null) {
            int size = howList.size();
            if (size == 5) {
                howList.add(recordItem);
            } else {
                howList.remove(howList.size() - 1);
                howList.add(recordItem);
            }
        }
    }
}
