/*
 * Gives the same lifecycle wiring as the plain base activity, plus an update check that runs
 * partly on a worker thread. checkUpdate first reads cached update info. If that reports a new
 * version and the launch-check preference is on, it shows the dialog at once. Otherwise it posts
 * checkUpdateMessage, so handleWorkerMessage queries for updates and shows the dialog on the UI
 * thread only for a mandatory update. The dialog's confirm, cancel and dismiss listeners share
 * userDismissed, exitRequested, updateDialog and the static CommunityApplication.initialized flag
 * with this class.
 */
package com.zaltatro.community.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.app.UpdateChecker;
import com.zaltatro.community.app.UpdateNotifier;
import com.zaltatro.community.input.GestureController;
import com.zaltatro.community.input.ProximitySwitcher;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.util.AudioRouteUtil;
import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;
import com.zaltatro.framework.component.base.RequestException;
import com.zaltatro.framework.player.MusicUtils;

public abstract class ShuoBaBaseWorkerFragmentActivity extends BaseWorkerFragmentActivity implements SensorEventListener, GestureController.GestureCallback {
	private ShuoBaWorkerReceiver sessionReceiver = null;
	private GestureController activityHelper = null;
	private ProximitySwitcher sensorHelper = null;
	
	/**
	 * The what value of the worker message that starts the update query in handleWorkerMessage.
	 */
	private final int checkUpdateMessage = 589825;
	public UpdateNotifier updateManager = UpdateNotifier.getInstance();
	public MessagePreferences userManager = MessagePreferences.getPreferences();
	
	/**
	 * State codes for currentState. onCreate resets it to defaultMessage, and showUpdateDialog
	 * sets it to 4099, the value of dialogShownCode.
	 */
	public final int idleMessage = 65537;
	public final int defaultMessage = 65538;
	public final int dialogShownCode = 4099;
	protected CommonDialog updateDialog = null;
	
	public int currentState = defaultMessage;
	/**
	 * The confirm and cancel listeners set this to true before they dismiss, so the dismiss
	 * listener can tell a button press from any other dismissal. It is reset to false each time
	 * the dialog is shown.
	 */
	public boolean userDismissed = false;
	protected boolean finishing = false;
	protected boolean exitRequested = false;
	
	public ShuoBaBaseWorkerFragmentActivity() {
		super();
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void finish() {
		super.finish();
		this.activityHelper.onResume();
		// Marks the activity as closing so that checkUpdate and showUpdateDialog return early
		// instead of showing a dialog.
		finishing = true;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.activityHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.sensorHelper.unregisterListener2(this);
		if (this.sessionReceiver != null) {
			unregisterReceiver(sessionReceiver);
			this.sessionReceiver = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityHelper = new GestureController(this, this);
		this.activityHelper.createDetector();

		this.sensorHelper = new ProximitySwitcher(this);
		this.sensorHelper.registerListener2(this);

		if (this.sessionReceiver == null) {	
			this.sessionReceiver = new ShuoBaWorkerReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zaltatro.community.session_timeout");
			filter.addAction("com.zaltatro.community.force_update");
			registerReceiver(this.sessionReceiver, filter);
		}
		
		// Resets the per-instance update state on every creation.
		finishing = false;
		currentState = defaultMessage;
		exitRequested = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	protected void handleSessionIntent(Intent intent) {
		if (intent.getAction().equals("com.zaltatro.community.session_timeout")) {
			this.finish();
		} else if (intent.getAction().equals("com.zaltatro.community.force_update")) {
			this.finish();
		}
	}
	
	protected void showUpdateDialog() {
		// A closing activity shows nothing and clears the initialized flag instead.
		if ( this.finishing ) {
    		CommunityApplication.initialized = false;
    		return;
    	}
    	
    	UpdateChecker.UpdateResult data = updateManager.getUpdateInfo();
    	
		// Nothing is shown unless the app is flagged initialized, and every listener clears that
		// flag once the dialog is answered or closed.
		if ( CommunityApplication.initialized ) {
	    	// One dialog is reused per activity. One that is already showing is dismissed before
	    	// it is reconfigured and shown again.
	    	if (updateDialog == null) {
	    		updateDialog = new CommonDialog(this);
	    	} else if ( updateDialog.isShowing() ) {
	    		updateDialog.dismiss();
	    	}
	    	// New listeners, each holding this activity, are attached on every call.
	    	updateDialog.setOnDismissListener(new UpdateDismissListener(this));
	    	updateDialog.setContentText(data.getVersionInfo());
	    	updateDialog.setOkText("立即更新");
			updateDialog.setCancelText("以后再说");
			updateDialog.setTitleText(data.getTitle());
			updateDialog.setOkCallback(new UpdateConfirmListener(this));
			updateDialog.setCancelCallback(new UpdateCancelListener(this));
			updateDialog.show();
			// Reset after show so that UpdateDismissListener treats a close that no button caused
			// as leaving the screen.
			userDismissed = false;
			currentState = 4099;
		}
	}
	
    protected void checkUpdate() {
    	if ( this.finishing ) {
    		CommunityApplication.initialized = false;
    		return;
    	}
    	
    	UpdateChecker.UpdateResult result;
    	result = updateManager.getUpdateInfo();

    	// Cached info with a new version and the launch check on shows the dialog without a
    	// network round trip. A null result, no new version, or the launch check turned off falls
    	// through to the worker query.
    	if (result != null && result.isNewVersion() && userManager.isCheckUpdateLaunch()) {
    		showUpdateDialog();
    	} else {
    		sendWorkerEmptyMessage(checkUpdateMessage);
    	}
    }

	private boolean shouldStopPlayer() {
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AudioRouteUtil.restoreAudioMode(this);
		
		if (shouldStopPlayer()) {
			MusicUtils.stop();
		}
	}

	@Override
	public boolean isSpeakerAllowed() {
		return true;
	}

	@Override
	public boolean isEarpieceAllowed() {
		return true;
	}

	@Override
	public boolean onSwipe() {
		return false;
	}
	
	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		case checkUpdateMessage:		//应用更新
			try {
				// Runs on the worker thread, which is why the dialog below is posted with
				// runOnUiThread.
				UpdateChecker.UpdateResult data = updateManager.checkUpdate();
				// On this path only a mandatory update (getMustUpdate nonzero) shows the dialog, on
				// the UI thread. Any other result just clears the initialized flag.
				if (data.isNewVersion() && data.getMustUpdate() != 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							showUpdateDialog();
						}
					});
				} else {
					CommunityApplication.initialized = false;
				}
			} catch (RequestException e) {
				e.printStackTrace();
	    		CommunityApplication.initialized = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		this.activityHelper.handleTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		this.sensorHelper.handleSensorEvent(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private class ShuoBaWorkerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ShuoBaBaseWorkerFragmentActivity.this.handleSessionIntent(intent);
		}
	}
}
