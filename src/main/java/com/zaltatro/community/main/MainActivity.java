/*
 * Main screen holding four fragment tabs in a ViewPager, driven by a RadioGroup that also contains
 * a record button. onCreate builds the views, resets the notification counter, starts polling and
 * binds PollService, launches the fail-rate report and registers MainBroadcastReceiver. Counter
 * callbacks become Messages whose what code onMessage dispatches to tab badges and tips. A
 * session-timeout intent either refreshes the session on SessionRefreshThread or forces a new
 * login. The tab fragments and the activity itself live in static fields so the setters and other
 * classes can reach them.
 */
package com.zaltatro.community.main;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltatro.community.R;
import com.zaltatro.community.app.AppServices;
import com.zaltatro.community.common.ShuoBaBaseWorkerFragmentActivity;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.discover.ShakeStarFragment;
import com.zaltatro.community.messagecenter.MessageCenterActivity;
import com.zaltatro.community.messagecenter.notify.NotificationCounter;
import com.zaltatro.community.messagecenter.notify.PollingScheduler;
import com.zaltatro.community.messagecenter.service.PollService;
import com.zaltatro.community.mycenter.MyFragment;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.record.resource.ImageDownloader;
import com.zaltatro.community.record.ui.RecordFragmentActivity;
import com.zaltatro.community.splash.EntryActivity;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.views.TabView;
import com.zaltatro.community.voicecenter.TrendFragment;
import com.zaltatro.community.voicecenter.resources.LikeResourceDownloader;
import com.zaltatro.framework.component.base.FragmentListAdapter;
import com.zaltatro.framework.player.MusicUtils;

import java.util.ArrayList;

/**
 * 主界面
 */
public class MainActivity extends ShuoBaBaseWorkerFragmentActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener
        , RadioGroup.OnCheckedChangeListener, NotificationCounter.CounterListener {
    /**
     * Static handle set in onCreate and onResume and cleared in onDestroy; forceReLogin goes
     * through it.
     */
    public static MainActivity instance = null;
    /**
     * Static tab fragments shared with the static setters; onMessage, onCheckedChanged and onSwipe
     * check them for null before use.
     */
    private static ShakeStarFragment discoverFragment = null;
    private static MessageCenterActivity messageFragment = null;
    private static TrendFragment voiceFragment = null;
    private static MyFragment myFragment = null;
    /**
     * Created in bindPollService before bindService, so MainServiceConnection can hand it to the
     * PollBinder when the service connects.
     */
    PollingScheduler messageDispatcher = null;
    /**
     * Written by MainServiceConnection; unbindPollService only unbinds while it is true.
     */
    boolean serviceBound = false;
    NotificationCounter messageCenter = null;
    RadioGroup mainRadioGroup;
    private com.zaltatro.framework.component.base.ViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    private View emptyView;
    private RadioButton recordButton;
    /**
     * Message codes for onMessage; forceReLoginWhat, 0x10005, equals the 65541 that
     * SessionRefreshThread sends when a refresh fails.
     */
    private final int messagesWhat = 0x10001;
    private final int noticesWhat = 0x10002;
    private final int eventsWhat = 0x10003;
    private final int feedsWhat = 0x10004;
    private final int forceReLoginWhat = 0x10005;
    /**
     * When true and no exit was requested, onDestroy ends the process; forceReLogin clears it
     * first.
     */
    private boolean exitOnDestroy = true;
    public boolean pendingExit = false;
    /**
     * Passed to PollingScheduler.startPolling as its interval.
     */
    private final int pollInterval = 10;

    /**
     * Both are created with the activity; the receiver is registered in onCreate and unregistered
     * in onDestroy.
     */
    private ServiceConnection pollServiceConnection = new MainServiceConnection(this);
    private BroadcastReceiver newNotificationReceiver = new MainBroadcastReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        instance = this;
        initViews();
        initMessageCenter();
        bindPollService();
        startFailRateReport();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.community.new_notification");
        intentFilter.addAction("com.zaltatro.community.open.record_activity");
        this.registerReceiver(newNotificationReceiver, intentFilter);

        // 通过反射添加FLAG_NEEDS_MENU_KEY，字段不存在时忽略
        try {
            getWindow().addFlags(WindowManager.LayoutParams.class
                    .getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        new ImageDownloader(this).start2();
        new LikeResourceDownloader(this).startDownload();
    }

    private void startFailRateReport() {
        // The report runs on its own thread, so reading and resetting the counters stays off the
        // main thread.
        new Thread(new FailRateReportRunnable(this)).start();
    }

    private void bindPollService() {
        messageDispatcher = new PollingScheduler(this);
        Intent intent = new Intent(this, PollService.class);
        intent.setAction("com.zaltatro.service.PollingService");
        // Polling starts before the bind, and messageDispatcher already exists when
        // onServiceConnected needs it.
        messageDispatcher.startPolling(this, pollInterval, true);
        bindService(intent, pollServiceConnection, BIND_AUTO_CREATE);
    }

    private void unbindPollService() {
        if (serviceBound) {
            try {
                // Exceptions from unbinding are swallowed so that stopping the polling and the
                // service below still runs.
                unbindService(pollServiceConnection);
            } catch (Exception e) {
            }
        }
        messageDispatcher.stopPolling(this);
        stopService(new Intent(this, PollService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newNotificationReceiver);
        instance = null;
        // exitRequested comes from the base class; when it is false and exitOnDestroy is set, the
        // app services are stopped, the audio mode is restored and the process is killed.
        if (exitOnDestroy && !exitRequested) {
            AppServices.getInstance().stop();
            AudioRouteUtil.restoreAudioMode(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        try {
            messageDispatcher.stopPolling(this);
            // unbindService throws IllegalArgumentException when the connection is not bound, such
            // as after unbindPollService already ran; the catch only logs it.
            unbindService(pollServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty);
        viewPager = (com.zaltatro.framework.component.base.ViewPager) findViewById(R.id.mPager);
        viewPager.setCurrentItem(0);
        // Swiping is off, so pages change only through the tabs or setCurrentItem calls.
        viewPager.setSwipeEnabled(false);
        discoverFragment = ShakeStarFragment.newInstance(0);
        discoverFragment.setTabView((TabView) findViewById(R.id.home));
        voiceFragment = TrendFragment.newInstance(1);
        voiceFragment.setTabView((TabView) findViewById(R.id.trend));
        messageFragment = MessageCenterActivity.newInstance(2);
        messageFragment.setTabView((TabView) findViewById(R.id.message));
        myFragment = MyFragment.newInstance(3);
        myFragment.setTabView((TabView) findViewById(R.id.my));
        recordButton = (RadioButton) findViewById(R.id.record);
        recordButton.setOnClickListener(this);
        mainRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
        mainRadioGroup.setOnCheckedChangeListener(this);
        // List order fixes the page indexes: my 0, message 1, trend 2, discover 3, the same
        // indexes used by onCheckedChanged, showTrendTab and onSwipe.
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(myFragment);
        fragmentList.add(messageFragment);
        fragmentList.add(voiceFragment);
        fragmentList.add(discoverFragment);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        discoverFragment.setListener(pagerAdapter);
        // Restores the page that shouldStopPlayer saved; onPageSelected then syncs the radio
        // button.
        viewPager.setCurrentItem(MessagePreferences.getPreferences().getLastPage());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each tab id to its page and gives the fragment its TabView again if it has none.
        switch (checkedId) {
            case R.id.my:
                viewPager.setCurrentItem(0);
                if (myFragment != null && myFragment.getTabView() == null) {
                    myFragment.setTabView((TabView) findViewById(R.id.my));
                }
                break;
            case R.id.message:
                viewPager.setCurrentItem(1);
                if (messageFragment != null && messageFragment.getTabView() == null) {
                    messageFragment.setTabView((TabView) findViewById(R.id.message));
                }
                break;
            case R.id.trend:
                viewPager.setCurrentItem(2);
                if (voiceFragment != null && voiceFragment.getTabView() == null) {
                    voiceFragment.setTabView((TabView) findViewById(R.id.trend));
                }
                break;
            case R.id.home:
                viewPager.setCurrentItem(3);
                if (discoverFragment != null && discoverFragment.getTabView() == null) {
                    discoverFragment.setTabView((TabView) findViewById(R.id.home));
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // The empty view is GONE on the discover page and INVISIBLE, still taking space, on the
        // other three.
        if (index == 3) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
        // 页码转换为RadioGroup中的位置，跳过录音按钮
        if (index > 1) {
            index++;
        }

        // Re-checking only on a mismatch keeps setChecked from calling onCheckedChanged and
        // setCurrentItem again for the page already shown.
        if (mainRadioGroup.getCheckedRadioButtonId() != mainRadioGroup.getChildAt(index)
                .getId()) {

            System.out.println("onPageSelected " + index);
            ((RadioButton) mainRadioGroup.getChildAt(index)).setChecked(true);
            ((RadioButton) mainRadioGroup.getChildAt(index)).performClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record:
                openRecordActivity();
                break;
        }
    }

    /**
     * The record button sits in the RadioGroup, so tapping it checks it; after
     * RecordFragmentActivity is started, the current page's tab is checked again.
     */
    final void openRecordActivity() {
        Intent intent = new Intent(MainActivity.this, RecordFragmentActivity.class);
        startActivity(intent);

        // 重新选中当前页对应的tab
        int currentItem = viewPager.getCurrentItem();
        // Same page-to-child shift as in onPageSelected: page 2 maps to child 3, and page 3 to
        // child 4.
        if (currentItem > 1) {
            currentItem++;
        }
        mainRadioGroup.check(mainRadioGroup.getChildAt(currentItem).getId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed and the task is moved to the background, so the activity stays alive
        // instead of finishing.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            moveTaskToBack(true);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // A single menu entry whose click runs shouldStopPlayer through ExitMenuItemClickListener.
        menu.add(0, 0, 0, "退出应用").setOnMenuItemClickListener(new ExitMenuItemClickListener(this));
        return true;
    }

    /**
     * Shared shutdown path for the exit menu and forceReLogin. It stops playback, saves the page
     * that initViews restores next time, stops polling and the service, then finishes.
     */
    public void shouldStopPlayer() {
        MusicUtils.stop();
        MessagePreferences.getPreferences().setLastPage(viewPager.getCurrentItem());
        unbindPollService();
        finish();
    }

    @Override
    public void onMessagesAdded(int messages) {
        // Each counter callback packs its count into arg1 under its own what code and passes it to
        // sendMessage; onMessage applies it.
        Message message = new Message();
        message.arg1 = messages;
        message.what = messagesWhat;
        sendMessage(message);
    }

    @Override
    public void onEventsAdded(int events) {
        Message message = new Message();
        message.arg1 = events;
        message.what = eventsWhat;
        sendMessage(message);
    }

    @Override
    public void onNoticesAdded(int notices) {
        Message message = new Message();
        message.arg1 = notices;
        message.what = noticesWhat;
        sendMessage(message);
    }

    @Override
    public void onFeedsAdded(int notices) {
        Message message = new Message();
        message.arg1 = notices;
        message.what = feedsWhat;
        sendMessage(message);
    }

    private void initMessageCenter() {
        messageCenter = NotificationCounter.getInstance(this);
        // Counts are reset before the listener is attached, so the activity starts from zero.
        messageCenter.resetCounts();
        messageCenter.setListener(this);
    }

    @Override
    protected void onMessage(Message message) {
        switch (message.what) {
            case messagesWhat:
                //更新消息提示
                if (messageFragment != null && messageFragment.getTabView() != null) {
                    int count = message.arg1;
                    messageFragment.getTabView().setBadgeCount(count);
                }
                break;
            case noticesWhat:
                //更新通知提示
                if (messageFragment != null) {
                    messageFragment.showNtTip(message.arg1);
                }
                break;
            case eventsWhat:
                //更新事件提示
                if (messageFragment != null) {
                    messageFragment.showRmTip(message.arg1);
                }
                break;
            case feedsWhat:
                if (voiceFragment != null && voiceFragment.getTabView() != null) {
                    int count = message.arg1;
                    voiceFragment.getTabView().setBadgeCount(count);
                }
                break;
            case forceReLoginWhat:
                forceReLogin();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the static handle that onDestroy clears.
        instance = this;
    }

    /**
     * Replaces the static fragment that onMessage, onCheckedChanged and onSwipe use.
     */
    public static void setDiscoverFragment(ShakeStarFragment DiscoverFragment) {
        MainActivity.discoverFragment = DiscoverFragment;
    }

    public static void setVoiceFragment(TrendFragment VoiceFragment) {
        MainActivity.voiceFragment = VoiceFragment;
    }

    public static void setMessageFragment(MessageCenterActivity MessageFragment) {
        MainActivity.messageFragment = MessageFragment;
    }

    public static void setMyFragment(MyFragment MyFragment) {
        MainActivity.myFragment = MyFragment;
    }

    public void showTrendTab() {
        // onPageSelected then moves the radio selection to the trend tab.
        viewPager.setCurrentItem(2);
    }

    public void setExitOnDestroy(boolean exitOnDestroy) {
        this.exitOnDestroy = exitOnDestroy;
    }

    @Override
    protected void handleSessionIntent(Intent intent) {
        if (intent.getAction().equals("com.zaltatro.community.session_timeout")) {
            // session失效消息，需要进行重新登录，在标签过期时间内，重试，
            // 标签过期后，强制登出
            User user = UserHolder.getCurrentUser();
            String token = user.getSignature();
            String expiresTimeStr = user.getBirthday();
            // Expiry is read as millis from the user's birthday field; text that fails to parse
            // gives 0, which is never ahead of the current time, so forceReLogin runs.
            long expiresTime = CommonUtils.parseLongOr(expiresTimeStr, 0L);
            if (!TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime) {
                refreshSession();
            } else {
                forceReLogin();
            }
        } else if (intent.getAction().equals("com.zaltatro.community.force_update")) {
            checkUpdate();
        }
    }

    private void forceReLogin() {
        UserHolder.logout();
        showToast("抱歉，为了账户安全，请求重新验证用户");
        // exitOnDestroy is cleared before finishing, so onDestroy does not kill the process that
        // must show EntryActivity.
        MainActivity.instance.setExitOnDestroy(false);
        // 停止Activity
        MainActivity.instance.shouldStopPlayer();
        startActivity(new Intent(this, EntryActivity.class));
    }

    private void refreshSession() {
        // The refresh runs off the main thread; on failure the thread sends forceReLoginWhat back
        // to this activity.
        new SessionRefreshThread(this).start();
    }

    @Override
    public boolean onSwipe() {
        // A swipe reaches ShakeStarFragment only while the discover page is shown; false is
        // returned either way.
        if (discoverFragment != null && viewPager.getCurrentItem() == 3) {
            discoverFragment.onShakeDetected();
        }
        return false;
    }

}
