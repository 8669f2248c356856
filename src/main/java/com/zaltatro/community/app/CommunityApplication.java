/*
 * Loads the mp3lame native library when the class loads and starts AppServices only when running
 * as the main process.
 */
package com.zaltatro.community.app;

public class CommunityApplication extends MultiProcessApplication {
	static {
		System.loadLibrary("mp3lame");
	}
	
	public static boolean initialized = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(isMainProcess()){
			AppServices.getInstance().start();
		}
	}

}
