/*
 * Base application that classifies the running process at startup so subclasses can tell whether
 * they are in the main process. The name is found by matching this process id in the
 * running-process list, then compared with two fixed names.
 */
package com.zaltatro.community.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import com.zaltatro.framework.component.base.BaseApplication;

import java.util.List;

public class MultiProcessApplication extends BaseApplication{


	private final String mainProcessName = "com.zaltatro.community";// 主进程名
	private final String bdmapProcessName = "com.zaltatro.community.bdmap";// 定位代码的进程名

	/**
	 * Stays -1 until onCreate runs initProcessType; afterwards 0 means main and 1 means the bdmap
	 * process.
	 */
	private int processType = -1;// 当前进程的进程类型

	@Override
	public void onCreate() {
		super.onCreate();
		// 同步读取但前进程的类型
		initProcessType();
	}

	public boolean isMainProcess() {
		return processType == 0;
	}

	/**
	 * 初始化设置当前进程全局变量，定位进程不需要继续加载,其他进程加载
	 */
	private void initProcessType() {
		String processName = this.readProcessName();

		// Any other name, including the empty string from a failed lookup, is classed as main (0),
		// so only the bdmap process is kept out of main-process work.
		if (mainProcessName.equals(processName)) {
			processType = 0;
		} else {
			if (bdmapProcessName.equals(processName)) {
				processType = 1;
			} else {
				processType = 0;
			}
		}
	}

	/**
	 * 获取进程名
	 * 
	 * @return
	 */
	private String readProcessName() {
		int myPid = Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = mActivityManager
				.getRunningAppProcesses();
		if (appProcesses != null && appProcesses.size() > 0) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.pid == myPid) {
					return appProcess.processName;
				}
			}
		}
		return "";
	}

}
