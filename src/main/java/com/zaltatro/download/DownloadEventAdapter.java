package com.zaltatro.download;

/**
 * ProgressListener that ignores every event; listeners override the ones they need.
 */
public class DownloadEventAdapter implements ProgressListener {

	public void onStateChanged(DownloadItem item, int state) {
	}

	public void onError(DownloadItem item, int errorCode) {
	}
}
