/*
 * Confirmation dialog, opened by tapping the update download notification, that asks whether to
 * cancel the new-version download. Confirming cancels that notification and removes the download
 * task named by AppUtils' shared value; either button closes the activity.
 */
package com.zaltatro.community.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.community.R;
import com.zaltatro.community.common.ShuoBaBaseFragmentActivity;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.framework.download.DownloadServiceManager;

/**
 * 强制取消下载升级
 * 
 */
public class CancelUpdateActivity extends ShuoBaBaseFragmentActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_dialog_layout);
		
		((TextView)findViewById(R.id.common_dialog_title_text)).setText("提示");
		((TextView)findViewById(R.id.common_dialog_content_text)).setText("是否取消下载");
		
		((Button)findViewById(R.id.common_dialog_btn_cancel)).setOnClickListener(this);
		((Button)findViewById(R.id.common_dialog_btn_ok)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() )
		{
			case R.id.common_dialog_btn_ok:
				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				// Same id UpdateNotifier posts its download notification under, so this clears
				// that entry.
				notificationManager.cancel(1238801);
				
				// The shared value is the URL that UpdateNotifier.startDownload passed to
				// DownloadServiceManager.download, so the same task is removed.
				DownloadServiceManager.removeTask(AppUtils.getSharedValue());
				
				Toast.makeText(this, "取消新版本下载", Toast.LENGTH_SHORT).show();
				finish();
				break;
				
			case R.id.common_dialog_btn_cancel:
				finish();
				break;
		}
	}
	
	/**
	 * Both flags return false here; in GestureController these same two flags gate the resume and
	 * pause transitions.
	 */
	@Override
	public boolean isEarpieceAllowed() {
		return false;
	}
	
	@Override
	public boolean isSpeakerAllowed() {
		return false;
	}
}
