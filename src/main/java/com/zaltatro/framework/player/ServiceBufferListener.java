/*
 * Passes MultiPlayer preparation events to the service: errors go to onPrepareError, download
 * start goes to onDownloadStarted, and readiness is ignored.
 */
package com.zaltatro.framework.player;

/**
 * 音频准备状态监听
 */
class ServiceBufferListener implements MultiPlayer.PrepareListener {
	final MediaPlaybackService service;

	ServiceBufferListener(final MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onError() {
		service.onPrepareError();
	}

	@Override
	public void onDownloading() {
		service.onDownloadStarted();
	}
}
