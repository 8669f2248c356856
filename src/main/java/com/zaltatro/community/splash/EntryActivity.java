/*
 * Runs the launch screen: it shows or requests update information, then either starts a
 * first-launch login or checks the stored user's credentials before opening MainActivity. Work is
 * split between background threads, a worker side (handleWorkerMessage) and the UI side
 * (onMessage). The threads report back only through message codes, which onMessage turns into a
 * fragment, a toast or navigation. For a user whose level isn't 2, the worker prepares resources
 * for at least 1.5 seconds, and then checkUserState chooses among login, a session refresh, a
 * profile fetch or MainActivity.
 */
package com.zaltatro.community.splash;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zaltatro.community.R;
import com.zaltatro.community.app.AppServices;
import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.app.UpdateChecker;
import com.zaltatro.community.common.ShuoBaBaseWorkerFragmentActivity;
import com.zaltatro.community.db.dao.UserDao;
import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.main.MainActivity;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.record.resource.TempFileCleaner;
import com.zaltatro.community.user.UserHolder;
import com.zaltatro.community.user.account.UserInfoRequest;
import com.zaltatro.community.user.fragment.LoginFragment;
import com.zaltatro.community.user.fragment.UserInfoFragment;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.community.voicecenter.resources.LikeResourceManager;
import com.zaltatro.community.voicecenter.resources.ResourceFileCopier;
import com.zaltatro.framework.component.base.RequestException;

public class EntryActivity extends ShuoBaBaseWorkerFragmentActivity implements UserInfoFragment.SaveListenerHost
{
    /**
     * Begun once in onCreate; every login or profile fragment added later goes through this same
     * transaction object.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Shares 65537 with msgCheckUser, so when the worker sends stateMain back to the UI side,
     * onMessage runs it as msgCheckUser; the update dialog listeners also compare currentState
     * with this literal.
     */
    private final int stateMain = 65537;
    private final int msgCheckUser = 65537;
    private final int msgSplash = 65538;
    private final int msgUserLoaded = 65539;
    private final int splashDelayMillis = 1500;
    private User currentUser = null;
    private CommonDialog progressDialog;
    private boolean destroyed = false;
    private long startTime = 0;
    /**
     * Codes 1 to 5 are results that background threads post to onMessage; SessionRefreshThread
     * sends the literals 1 and 5, so these values must stay as they are.
     */
    private final int msgGoToMain = 1;
    private final int msgCompleteProfile = 2;
    private final int msgUserInfoFailed = 3;
    private final int msgLoginFailed = 4;
    private final int msgSessionFailed = 5;

    class UserLoadThread extends Thread
    {
        @Override
        public void run()
        {
            // Loaded off the UI thread; currentUser is read only after onMessage handles
            // msgUserLoaded.
            currentUser = UserHolder.getCurrentUser();
            handler.sendEmptyMessage(msgUserLoaded);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 显示更新对话框
        checkForUpdate();

        // A stored backup version that differs from the installed version code means a first
        // launch or an upgrade: after 1.5 seconds the login screen appears, and showLaunchLogin
        // stores the current code so the next launch loads the saved user instead.
        if (MessagePreferences.getPreferences().getBackupVersion() != AppUtils.getVersionCode(getApplicationContext()))
        {
            workerHandler.sendEmptyMessageDelayed(msgSplash, splashDelayMillis);
        }
        else
        {
            startTime = System.currentTimeMillis();
            new UserLoadThread().start();
        }
    }

    /**
     * Runs when the session is valid but no user name is stored, and ends by posting
     * msgCompleteProfile, msgGoToMain or msgUserInfoFailed; each of these closes the loading
     * dialog.
     */
    class UserInfoSyncThread extends Thread
    {
        @Override
        public void run()
        {
            User user = UserHolder.getCurrentUser();
            UserInfoRequest request = new UserInfoRequest();
            UserInfoRequest.UserInfoResponse rs = request.fetch(user.getUserId());

            if (rs.isSuccess())
            {
                user.setUserName(rs.getNickname());
                user.setHeadUrl(rs.getLogoImageHash());
                user.setNickname(rs.getGender());
                user.setGender(rs.getAge());

                // If any of the three fields is empty, nothing is written and the profile form is
                // shown instead.
                if (CommonUtils.isEmptyOrNull(user.getUserName()) || CommonUtils.isEmptyOrNull(user.getNickname())
                        || CommonUtils.isEmptyOrNull(user.getHeadUrl()))
                {
                    sendEmptyMessage(msgCompleteProfile);
                }
                else
                {
                    ContentValues values = new ContentValues();
                    values.put("userName", user.getUserName());
                    values.put("userHeadUrl", user.getHeadUrl());
                    values.put("sex", user.getNickname());
                    values.put("age", user.getGender());

                    UserDao.getInstance().updateUsers(values,
                            "userId=" + user.getUserId(), null);

                    sendEmptyMessage(msgGoToMain);
                }
            }
            else
            {
                sendEmptyMessage(msgUserInfoFailed);
            }

        }
    }

    /**
     * Starts a SessionRefreshThread, which answers with message 1 (msgGoToMain) or 5
     * (msgSessionFailed).
     */
    private void shouldStopPlayer()
    {
        new SessionRefreshThread(this).start();
    }

    /**
     * While the update dialog is up (currentState 4099), it only records 65537, and for an
     * optional update the dialog's listeners open MainActivity once the user answers. Otherwise it
     * opens MainActivity and finishes the splash screen.
     */
    private void goToMain()
    {
        if (currentState == 4099) // 更新对话框显示中
        {
            currentState = stateMain;
            System.out.println("STATE_MAIN");
        }
        else
        {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Makes onMessage ignore results that threads post after teardown.
        destroyed = true;
    }

    @Override
    protected void onMessage(Message msg)
    {
        if (destroyed)
            return;

        switch (msg.what)
        {
        case msgSplash:
            if (!MessagePreferences.getPreferences().isCreateShortcut())
            {
                AppUtils.addDesktopShortcut(this, EntryActivity.class);
                MessagePreferences.getPreferences().setCreateShortcut(true);
                MessagePreferences.getPreferences().setLastPage(0);
            }
            showLaunchLogin();
            break;

        case msgUserLoaded:
            // Users whose level isn't 2 go fullscreen and wait for the worker's preparation; level
            // 2 goes straight to checkUserState, which shows login.
            if (currentUser.getLevel() != 2)
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                sendWorkerEmptyMessage(stateMain);
            }
            else
            {
                checkUserState();
            }
            break;

        case msgCheckUser:
            checkUserState();
            break;
        case msgCompleteProfile:
            showToast("请先完善个人信息");
            if (progressDialog != null)
                progressDialog.dismiss();
            UserInfoFragment userInfoFragment = UserInfoFragment.newInstance(1);
            userInfoFragment.setUserType(1);
            fragmentTransaction.add(R.id.splash_layout, userInfoFragment).addToBackStack((String) null).commitAllowingStateLoss();
            break;

        case msgGoToMain:
            if (progressDialog != null)
                progressDialog.dismiss();
            goToMain();
            break;

        case msgUserInfoFailed:
            showToast("获取个人信息失败,请重新登录");
            if (progressDialog != null)
                progressDialog.dismiss();
            // 重新登录
            LoginFragment loginFragment = LoginFragment.newInstance(0);
            fragmentTransaction.add(R.id.splash_layout, loginFragment).commitAllowingStateLoss();
            break;

        case msgLoginFailed:
            showToast("登录失败");
            break;

        case msgSessionFailed:
            showToast("获取session失败");
            LoginFragment fragment = LoginFragment.newInstance(0);
            fragmentTransaction.add(R.id.splash_layout, fragment).commitAllowingStateLoss();
            break;
        }
    }

    /**
     * Two stored credentials are checked: a session (email field, with its expiry in the token
     * field) and a fallback token (signature field, with its expiry in the birthday field).
     * Expiries are epoch milliseconds parsed with a default of 0. A valid session leads to the
     * profile fetch or MainActivity; failing that, a valid fallback token triggers a session
     * refresh; if neither is valid, the login fragment is shown.
     */
    private void checkUserState()
    {
        if (currentUser.getLevel() != 2)
        {
            String session = currentUser.getEmail();
            long expiresTime = CommonUtils.parseLongOr(currentUser.getToken(), 0);
            // Example: a token of "0" gives expiresTime 0, so validToday is false and the session
            // counts as expired.
            boolean validToday = (System.currentTimeMillis() < expiresTime);
            if (CommonUtils.isEmptyOrNull(session) || !validToday) // session无效
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                String token = currentUser.getSignature();
                long tokenExpires = CommonUtils.parseLongOr(currentUser.getBirthday(), 0);
                if (TextUtils.isEmpty(token) || !(System.currentTimeMillis() < tokenExpires))
                {
                    LoginFragment loginFrg = LoginFragment.newInstance(0);
                    fragmentTransaction.add(R.id.splash_layout, loginFrg).commitAllowingStateLoss();
                }
                else
                {
                    shouldStopPlayer();// 尝试换session
                }
            }
            else
            // session 有效
            {
                // The loading dialog can't be closed by touching outside; whichever result message
                // arrives closes it.
                if (CommonUtils.isEmptyOrNull(currentUser.getUserName()))
                {
                    progressDialog = new CommonDialog(this);
                    progressDialog.setLoading(true, "正在获取用户信息...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    new UserInfoSyncThread().start();
                }
                else
                {
                    goToMain();// 已经有用户信息，跳转到主页
                }
            }
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            LoginFragment loginFrg = LoginFragment.newInstance(0);
            fragmentTransaction.add(R.id.splash_layout, loginFrg).commitAllowingStateLoss();
        }
    }

    /**
     * Runs on the worker side. msgSplash is only passed on to onMessage, so the 1.5-second delay
     * doesn't block the UI. stateMain does the file and resource preparation.
     */
    @Override
    protected void handleWorkerMessage(Message msg)
    {
        System.out.println("handleBackgroundMessage[" + msg + "]");
        super.handleWorkerMessage(msg);

        switch (msg.what)
        {
        case msgSplash: {
            handler.sendEmptyMessage(msgSplash);
        }
            break;

        case stateMain: {
            long t0 = System.currentTimeMillis();

            TempFileCleaner toolkit = new TempFileCleaner(CommunityApplication.getInstance());
            toolkit.clean();

            ResourceFileCopier copier = new ResourceFileCopier(CommunityApplication.getInstance());
            String path = StoragePaths.getFacialDir(this);
            copier.copyFile(StoragePaths.getFacialZipPath(this), path);

            LikeResourceManager.getInstance().loadResourceInfos(this);

            long t1 = System.currentTimeMillis();
            // Pads the splash to 1.5 seconds: if preparation took 400 ms, the thread sleeps 1100
            // ms; if it took 2000 ms, it doesn't sleep at all.
            if ((t1 - t0) < splashDelayMillis)
            {
                try
                {
                    Thread.sleep(splashDelayMillis - (t1 - t0));// 保证启动界面至少停留1.5秒
                } catch (Exception e)
                {
                }
            }

            // Because this value equals msgCheckUser, the UI side continues in checkUserState.
            sendEmptyMessage(stateMain);

        }
            break;
        }
    }

    /**
     * On back key-down, if MainActivity is alive it is marked to exit when destroyed and its
     * shouldStopPlayer is called; otherwise the whole app exits. The key is consumed in both
     * cases, and other key events get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
            if (MainActivity.instance != null)
            {
                MainActivity.instance.setExitOnDestroy(true);
                MainActivity.instance.shouldStopPlayer();
            }
            else
            {
                exitApp();
            }
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Stops the app services, finishes this screen and kills the current process.
     */
    private void exitApp()
    {
        AppServices.getInstance().stop();
        EntryActivity.this.finish();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void setSaveListener(UserInfoFragment.OnSaveListener listener)
    {

    }

    @Override
    public boolean isEarpieceAllowed()
    {
        return false;
    }

    @Override
    public boolean isSpeakerAllowed()
    {

        return true;
    }

    /**
     * Records the installed version code as both the backup and the new version, so onCreate's
     * version check passes on the next launch; it also sets the flag that lets checkForUpdate show
     * the dialog at launch.
     */
    private void showLaunchLogin()
    {
        LoginFragment loginFrg = LoginFragment.newInstance(1);
        fragmentTransaction.add(R.id.splash_layout, loginFrg).commitAllowingStateLoss();
        MessagePreferences.getPreferences().setBackupVersion(AppUtils.getVersionCode(this));
        MessagePreferences.getPreferences().setNewVersionCode(AppUtils.getVersionCode(this));
        MessagePreferences.getPreferences().setCheckUpdateLaunch(true);
    }

    /**
     * Builds the dialog from the result updateManager already holds when that result reports a new
     * version and the launch flag is set; otherwise UpdateCheckThread asks again in the
     * background. Showing the dialog clears the flag, so the dialog appears once until the flag is
     * set again.
     */
    private void checkForUpdate()
    {
        UpdateChecker.UpdateResult result = updateManager.getUpdateInfo();
        if ((result != null) && result.isNewVersion() && userManager.isCheckUpdateLaunch())
        {
            if (updateDialog == null)
                updateDialog = new CommonDialog(this);
            else if (updateDialog.isShowing())
                updateDialog.dismiss();
            updateDialog.setOnDismissListener(new ForceUpdateDismissListener(this, result));
            updateDialog.setContentText(result.getVersionInfo());
            updateDialog.setOkText("立即更新");
            updateDialog.setCancelText("以后再说");
            updateDialog.setTitleText(result.getTitle());
            updateDialog.setOkCallback(new ForceUpdateConfirmListener(this, result));
            updateDialog.setCancelCallback(new ForceUpdateSkipListener(this, result));
            updateDialog.show();
            // userDismissed false lets ForceUpdateDismissListener act if the dialog closes without
            // a button press; 4099 makes goToMain wait.
            userDismissed = false;
            currentState = 4099;
            userManager.setCheckUpdateLaunch(false);
        }
        else
            new UpdateCheckThread().start();
    }

    @Override
    protected void handleSessionIntent(Intent intent)
    {
        if (intent.getAction().equals("com.zaltatro.community.force_update"))
            checkUpdate();
    }

    /**
     * Runs updateManager.checkUpdate on its own thread; a RequestException is caught here.
     */
    class UpdateCheckThread extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                UpdateChecker.UpdateResult result = updateManager.checkUpdate();
                // Only a mandatory new version triggers anything: it raises the global
                // initialized flag and broadcasts the action that handleSessionIntent handles. A failed
                // request is only logged.
                if (result.isNewVersion() && result.getMustUpdate() != 0)
                {
                    CommunityApplication.initialized = true;
                    sendBroadcast(new Intent("com.zaltatro.community.force_update"));
                }
            } catch (RequestException e)
            {
                e.printStackTrace();
            }

        }
    }
}
