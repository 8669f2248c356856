/*
 * Process-wide singleton that starts and stops the app's background pieces. start creates the
 * storage folders, binds the download and playback services, sets a LocationCallback on the
 * location helper, reads one message preference and loads like-resource data. stop unbinds both
 * services, cancels a notification and stops both services, so start must run first to fill the
 * handles stop releases.
 */
package com.zaltatro.community.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.community.R;
import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.util.StorageDirs;
import com.zaltatro.community.voicecenter.resources.LikeResourceManager;
import com.zaltatro.framework.download.DownloadService;
import com.zaltatro.framework.download.DownloadServiceManager;
import com.zaltatro.framework.location.BaiduLocationHelper;
import com.zaltatro.framework.player.MediaPlaybackService;
import com.zaltatro.framework.player.MusicUtils;

public final class AppServices {
	private static AppServices instance;
	
	private static CommunityApplication application;
	
	private DownloadServiceManager.ServiceHandle downloadTask;
	private MusicUtils.ServiceToken playerHandle;
	

	
	
	private AppServices(CommunityApplication app){
		application = app;
	}
	
	/**
	 * Synchronized, so concurrent first calls still build a single instance; the application
	 * object comes from CommunityApplication.getInstance.
	 */
	public static synchronized AppServices getInstance(){
		if (instance == null){
			CommunityApplication app = (CommunityApplication)CommunityApplication.getInstance();
			instance = new AppServices(app);
		}
		return instance;
	}
	
	public void start(){
		StorageDirs.createStorageDirs();
		
		// Both handles are kept in fields because stop must pass the same ones back when
		// unbinding.
		downloadTask = DownloadServiceManager.bindDownloadService(application);
		playerHandle = MusicUtils.bindToService(application, null);
		
		registerLocationListener();
		
		MessagePreferences.getPreferences().getRmVoiceLength();
		
		LikeResourceManager.getInstance().loadResourceInfos(CommunityApplication.getInstance());
	}
	
	public void stop(){
		DownloadServiceManager.unbindDownloadService(downloadTask);
		MusicUtils.unbindFromService(playerHandle);
		
		NotificationManager nm = (NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.drawable.icon);
		
		application.stopService(new Intent(application, DownloadService.class));
		application.stopService(new Intent(application, MediaPlaybackService.class));
	}
	
	private void registerLocationListener(){
		BaiduLocationHelper.getInstance(application).setCallback(new LocationCallback(this));	
	}
	
}
