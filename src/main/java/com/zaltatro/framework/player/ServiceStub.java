/*
 * Forwards every binder call of MediaPlaybackService2 straight to the MediaPlaybackService it was
 * built with. It reads and changes the service's package-private queue, player and listener list
 * directly, with no messages or locking in between.
 */
package com.zaltatro.framework.player;

/**
 * 播放服务的Binder。
 */
class ServiceStub extends MediaPlaybackService2.Stub {
	final MediaPlaybackService service;

	ServiceStub(final MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void enqueue(AudioFile[] list, int position) {
		service.open(list, position);
	}

	@Override
	public void clearQueue() {
		// clearQueue and stop call the same stop(true), so both leave no current voice.
		service.stop(true);
	}

	@Override
	public void stop() {
		service.stop(true);
	}

	@Override
	public void resume() {
		service.play();
	}

	@Override
	public void pause() {
		service.pause();
	}

	@Override
	public boolean isPlaying() {
		return service.isPlaying();
	}

	@Override
	public boolean isPrepared() {
		return service.player.isPlayerReady();
	}

	@Override
	public boolean isWaitingForDownload() {
		// True only while a voice is current, its download runs and the player is not yet ready;
		// once the player is prepared this is false even if the download goes on.
		return service.currentFile() != null && service.player.isDownloading()
				&& !service.player.isPlayerReady();
	}

	@Override
	public String getCurrentPath() {
		AudioFile file = service.currentFile();
		return file == null ? null : file.getHash();
	}

	@Override
	public long getAudioId() {
		AudioFile file = service.currentFile();
		return file == null ? -1 : file.getId();
	}

	@Override
	public AudioFile[] getQueue() {
		// Returns the service's own array, so writing into it changes the queue.
		return service.queue;
	}

	@Override
	public int getQueuePosition() {
		return service.queuePosition;
	}

	@Override
	public long getDuration() {
		return service.duration();
	}

	@Override
	public long getPosition() {
		return service.position();
	}

	@Override
	public void registerCallback(PlayStateListener listener) {
		// Skips null and any listener already in the list by equals, so no listener is told an
		// event twice.
		if (listener != null && !service.playStateListeners.contains(listener)) {
			service.playStateListeners.add(listener);
		}
	}

	@Override
	public void unregisterCallback(PlayStateListener listener) {
		service.playStateListeners.remove(listener);
	}
}
