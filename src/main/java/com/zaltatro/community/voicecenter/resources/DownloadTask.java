/*
 * Runs LikeResourceDownloader.download on the thread that startDownload creates.
 */
package com.zaltatro.community.voicecenter.resources;

class DownloadTask implements Runnable {
	final LikeResourceDownloader outer;

	public DownloadTask(LikeResourceDownloader downloader) {
		outer = downloader;
	}

	@Override
	public void run() {
		outer.download();
	}
}
