/*
 * A Runnable that calls download() on its ImageDownloader, so that start2 can run the download on
 * a new thread.
 */
package com.zaltatro.community.record.resource;

class DownloadStarter implements Runnable{
	final ImageDownloader downloader;
	DownloadStarter(ImageDownloader downloader){
		this.downloader = downloader;
	}
	@Override
	public void run() {
		downloader.download();
	}
}
