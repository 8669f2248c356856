package com.zaltatro.download;

/**
 * Settings shared by all download jobs.
 */
public class DownloadSettings {

	private static boolean debug = false;

	public static void setDebug(boolean debug) {
		DownloadSettings.debug = debug;
	}

	/**
	 * When set, the jobs log each state change and error.
	 */
	public static boolean isDebug() {
		return debug;
	}
}
