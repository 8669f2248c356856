package com.zaltatro.framework.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of MediaPlaybackService, as the aidl tool writes one, for callers in the
 * service's own process (the service runs in the app's process, so there is no proxy).
 */
public interface MediaPlaybackService2 extends IInterface {

	/**
	 * Replaces the queue with list and plays list[position].
	 */
	void enqueue(AudioFile[] list, int position) throws RemoteException;

	/**
	 * Stops the voice and empties the queue (MusicUtils.next).
	 */
	void clearQueue() throws RemoteException;

	/**
	 * Stops the voice and empties the queue (MusicUtils.stop).
	 */
	void stop() throws RemoteException;

	/**
	 * Starts or resumes the prepared voice (MusicUtils.resume).
	 */
	void resume() throws RemoteException;

	void pause() throws RemoteException;

	boolean isPlaying() throws RemoteException;

	/**
	 * Whether the current voice is prepared in the player (MusicUtils.isPrepared).
	 */
	boolean isPrepared() throws RemoteException;

	/**
	 * Whether the current voice still waits for its download (MusicUtils.isWaitingForDownload).
	 */
	boolean isWaitingForDownload() throws RemoteException;

	/**
	 * The current voice's path, or null (MusicUtils.getCurrentPath).
	 */
	String getCurrentPath() throws RemoteException;

	long getAudioId() throws RemoteException;

	AudioFile[] getQueue() throws RemoteException;

	int getQueuePosition() throws RemoteException;

	long getDuration() throws RemoteException;

	long getPosition() throws RemoteException;

	void registerCallback(PlayStateListener listener) throws RemoteException;

	void unregisterCallback(PlayStateListener listener) throws RemoteException;

	/**
	 * The service's binder extends this stub.
	 */
	public static abstract class Stub extends Binder implements MediaPlaybackService2 {

		private static final String DESCRIPTOR = "com.zaltatro.framework.player.MediaPlaybackService2";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service's own stub when the binder lives in this process, else null.
		 */
		public static MediaPlaybackService2 asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof MediaPlaybackService2) {
				return (MediaPlaybackService2) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
