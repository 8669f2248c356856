package com.zaltatro.framework.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 音频播放服务。
 * 
 * Plays a queue of voices through MultiPlayer, which plays each from the download cache or once
 * enough of it has arrived. Clients bind through MusicUtils (binder: ServiceStub). The listeners
 * hear the current voice; a listener named for another voice (getTrackName) hears that voice's end
 * and is dropped.
 */
public class MediaPlaybackService extends Service {

	static final String META_CHANGED = "com.zaltatro.community.music.metachanged";
	static final String SERVICE_CMD = "com.zaltatro.community.music.musicservicecommand";

	/**
	 * Idle and unbound this long, the service stops itself (StopSelfHandler).
	 */
	private static final int IDLE_DELAY = 60 * 1000;

	private static final int EVENT_START = 0;
	private static final int EVENT_PAUSE = 1;
	private static final int EVENT_RESUME = 2;
	private static final int EVENT_STOP = 3;
	private static final int EVENT_COMPLETE = 4;

	MultiPlayer player;
	Handler playerHandler;
	WakeLock wakeLock;
	final List<PlayStateListener> playStateListeners = new CopyOnWriteArrayList<PlayStateListener>();
	boolean isSupposedToBePlaying = false;
	boolean oneShot = false;
	boolean pausedByFocusLoss = false;
	boolean progressPaused = false;
	boolean serviceInUse = false;
	int serviceStartId = -1;
	PlayMode repeatMode = PlayMode.SEQUENCE;
	AudioFile[] queue = new AudioFile[0];
	int queuePosition = -1;

	private boolean paused = false;
	private Handler progressHandler;
	private Handler delayedStopHandler;
	private BroadcastReceiver commandReceiver;
	private final IBinder binder = new ServiceStub(this);

	@Override
	public void onCreate() {
		super.onCreate();
		playerHandler = new PlaybackEventHandler(this);
		progressHandler = new ProgressHandler(this);
		delayedStopHandler = new StopSelfHandler(this);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		wakeLock.setReferenceCounted(false);

		player = new MultiPlayer(this);
		player.setPlayerListener(new ServicePlayerListener(this));
		player.setPrepareListener(new ServiceBufferListener(this));

		commandReceiver = new MediaCommandReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(SERVICE_CMD);
		filter.addAction(SERVICE_CMD + ".next");
		filter.addAction(SERVICE_CMD + ".previous");
		filter.addAction(SERVICE_CMD + ".togglepause");
		filter.addAction(SERVICE_CMD + ".pause");
		registerReceiver(commandReceiver, filter);

		// Stops again when the system restarted it and nobody uses it.
		scheduleStop();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serviceStartId = startId;
		scheduleStop();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		delayedStopHandler.removeCallbacksAndMessages(null);
		serviceInUse = true;
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		delayedStopHandler.removeCallbacksAndMessages(null);
		serviceInUse = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		serviceInUse = false;
		scheduleStop();
		return true;
	}

	@Override
	public void onDestroy() {
		player.releasePlayer();
		unregisterReceiver(commandReceiver);
		playerHandler.removeCallbacksAndMessages(null);
		progressHandler.removeCallbacksAndMessages(null);
		delayedStopHandler.removeCallbacksAndMessages(null);
		wakeLock.release();
		super.onDestroy();
	}

	AudioFile currentFile() {
		return queuePosition >= 0 && queuePosition < queue.length ? queue[queuePosition] : null;
	}

	void open(AudioFile[] list, int position) {
		queue = list;
		queuePosition = position;
		openCurrent();
	}

	/**
	 * Hands the current voice to the player; it starts playing through play() once it is ready.
	 */
	void openCurrent() {
		AudioFile file = currentFile();
		if (file == null) {
			return;
		}
		stop(false);
		player.playFile(file);
		notifyChange(META_CHANGED);
	}

	void play() {
		if (!player.isPlayerReady()) {
			return;
		}
		player.play();
		isSupposedToBePlaying = true;
		delayedStopHandler.removeCallbacksAndMessages(null);
		if (paused) {
			paused = false;
			tellAll(EVENT_RESUME);
		}
		progressHandler.removeMessages(0);
		progressHandler.sendEmptyMessage(0);
	}

	void pause() {
		if (!isSupposedToBePlaying) {
			return;
		}
		player.pause();
		isSupposedToBePlaying = false;
		paused = true;
		progressHandler.removeMessages(0);
		tellAll(EVENT_PAUSE);
		scheduleStop();
	}

	/**
	 * Stops the voice and cancels its download. With clearQueue the queue is emptied as well, so
	 * no voice is current any more.
	 */
	void stop(boolean clearQueue) {
		player.reset();
		isSupposedToBePlaying = false;
		paused = false;
		progressHandler.removeMessages(0);
		if (clearQueue) {
			queue = new AudioFile[0];
			queuePosition = -1;
		}
		endTrack(EVENT_STOP);
		if (clearQueue) {
			notifyChange(META_CHANGED);
			scheduleStop();
		}
	}

	/**
	 * The next voice of the queue; past the last one the queue is done (nothing sets a repeat mode
	 * other than SEQUENCE). force: asked for rather than at a voice's end, which goes the same way.
	 */
	void next(boolean force) {
		if (queue.length == 0) {
			return;
		}
		if (queuePosition + 1 < queue.length) {
			queuePosition++;
			openCurrent();
		} else {
			stop(true);
		}
	}

	void prev() {
		if (queue.length == 0) {
			return;
		}
		queuePosition = queuePosition > 0 ? queuePosition - 1 : 0;
		openCurrent();
	}

	long seek(long position) {
		if (!player.isPlayerReady()) {
			return -1;
		}
		if (position < 0) {
			position = 0;
		} else if (position > player.getDuration()) {
			position = player.getDuration();
		}
		return player.seekTo(position);
	}

	long duration() {
		return player.isPlayerReady() ? player.getDuration() : -1;
	}

	long position() {
		return player.isPlayerReady() ? player.getPosition() : -1;
	}

	boolean isPlaying() {
		return isSupposedToBePlaying;
	}

	void notifyChange(String what) {
		sendBroadcast(new Intent(what));
	}

	/**
	 * The current voice waits for its download.
	 */
	void onDownloadStarted() {
		tellAll(EVENT_START);
	}

	void onPrepareError() {
		stop(true);
	}

	void onPlaybackCompleted() {
		progressHandler.removeMessages(0);
		for (PlayStateListener listener : playStateListeners) {
			if (trackOf(listener) != null) {
				playStateListeners.remove(listener);
			}
			tell(listener, EVENT_COMPLETE);
		}
	}

	/**
	 * Listeners named for another voice than the current one hear the event and are dropped; the
	 * unnamed ones hear it when no voice is current any more.
	 */
	private void endTrack(int event) {
		AudioFile file = currentFile();
		String current = file == null ? null : file.getHash();
		for (PlayStateListener listener : playStateListeners) {
			String track = trackOf(listener);
			boolean other = track != null && !track.equalsIgnoreCase(current);
			if (other) {
				playStateListeners.remove(listener);
			}
			if (other || current == null) {
				tell(listener, event);
			}
		}
	}

	private static String trackOf(PlayStateListener listener) {
		try {
			return listener.getTrackName();
		} catch (RemoteException e) {
			return null;
		}
	}

	private void tellAll(int event) {
		for (PlayStateListener listener : playStateListeners) {
			tell(listener, event);
		}
	}

	/**
	 * Listeners hear on the main thread; the download thread also starts and ends voices.
	 */
	private void tell(final PlayStateListener listener, final int event) {
		playerHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					switch (event) {
					case EVENT_START:
						listener.onStart();
						break;
					case EVENT_PAUSE:
						listener.onPause();
						break;
					case EVENT_RESUME:
						listener.onResume();
						break;
					case EVENT_STOP:
						listener.onStop();
						break;
					case EVENT_COMPLETE:
						listener.onComplete();
						break;
					}
				} catch (RemoteException e) {
				}
			}
		});
	}

	private void scheduleStop() {
		delayedStopHandler.removeCallbacksAndMessages(null);
		delayedStopHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
	}
}
