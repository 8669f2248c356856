package com.zaltatro.download;

/**
 * Hears a download job: each state change (see DownloadJob's STATE_ codes) and the error that ends
 * it (DownloadJob's ERROR_ codes).
 */
public interface ProgressListener {

	void onStateChanged(DownloadItem item, int state);

	void onError(DownloadItem item, int errorCode);
}
