/*
 * Wraps one BasePlayer and feeds it audio from a local path or from a file still being downloaded
 * into a cache. The player is FFmpeg-backed when the native libraries load, otherwise the system
 * player. playFile validates the file and tries an existing cached download. It then submits a
 * download task, and DownloadCallback prepares playback once at least MIN_CACHE_BYTES have arrived
 * or the download completes. Player events reach the listener from setPlayerListener through
 * PlayerEventForwarder, while PrepareListener reports the ready, downloading and error stages.
 * playerReady, dataReady and the byte counters are shared between callers and download callbacks.
 */
package com.zaltatro.framework.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zaltatro.android.player.BasePlayer;
import com.zaltatro.android.player.FFMpegLibLoader;
import com.zaltatro.android.player.FFMpegPlayer;
import com.zaltatro.android.player.SystemMediaPlayer;
import com.zaltatro.community.R;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.download.DownloadEventAdapter;
import com.zaltatro.download.DownloadItem;
import com.zaltatro.download.manager.DownloadTask;
import com.zaltatro.framework.component.log.VoiceLog;
import com.zaltatro.framework.download.DownloadDbHelper;
import com.zaltatro.framework.download.DownloadServiceManager;
import com.zaltatro.framework.network.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

class MultiPlayer {

	/**
	 * Only STATE_DOWNLOADING is read back, by isDownloading; the other states just mark the last
	 * outcome.
	 */
	private final int STATE_IDLE = 0;// 未播放
	private final int STATE_DOWNLOADING = 1;// 下载中
	private final int STATE_FAILED = 2;// 失败

	Context context;
	BasePlayer.PlayerListener callback;
	BasePlayer player;
	boolean playerReady = false;
	private Handler mainHandler = new Handler();
	/**
	 * Field initializers run before the constructor body, so the forwarder exists when
	 * createPlayer attaches it.
	 */
	private BasePlayer.PlayerListener eventForwarder = new PlayerEventForwarder(this);
	private DownloadCallback downloadCallback;
	private AudioFile currentFile;
	private int state = STATE_IDLE;

	/**
	 * 16 * 1024 = 16384 bytes must be downloaded before a partial file is prepared for playback.
	 */
	private final long MIN_CACHE_BYTES = 16 * 1024;
	private boolean dataReady;
	private long downloadedBytes;
	private long totalBytes;
	private PrepareListener prepareListener;

	public MultiPlayer(Context context) {
		this.context = context;
		FFMpegLibLoader.loadLibraries();
		// The native codec setup is given the app's data directory plus "/lib" and runs only when
		// the libraries loaded.
		if (FFMpegLibLoader.isLoaded()) {
			FFMpegPlayer.setDebugEnabled(VoiceLog.isDebugEnabled());
			try {
				FFMpegPlayer.initSelfCodec(new String(
						(context.getApplicationInfo().dataDir + "/lib").getBytes(),
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		downloadCallback = new DownloadCallback();
		// The player must be created after loadLibraries, because createPlayer picks the backend
		// from isLoaded.
		player = createPlayer(this.context);
	}

	/**
	 * Also called by PlayerEventForwarder to rebuild the player after a fatal error, so each new
	 * player gets the forwarder, the music stream and a partial wake lock.
	 */
	BasePlayer createPlayer(Context context) {
		BasePlayer player;
		if (FFMpegLibLoader.isLoaded()) {
			player = new FFMpegPlayer(context);
		} else {
			player = new SystemMediaPlayer(context);
		}
		player.setListener(eventForwarder);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		return player;
	}

	public void setPrepareListener(PrepareListener callback) {
		this.prepareListener = callback;
	}

	public void setPlayerListener(BasePlayer.PlayerListener callback) {
		this.callback = callback;
	}

	// Play a local file from sdcard.
	public void openPath(String path) {
		try {
			player.reset();
			player.setDataSource(path);
			player.prepareAsync();
		} catch (IOException e) {
			playerReady = false;
			return;
		} catch (IllegalArgumentException e) {
			playerReady = false;
			return;
		} catch (Exception e) {// FFMpeg
			playerReady = false;
			return;
		}
		playerReady = true;
	}

	public void prepareSource(String path) {
		try {
			player.reset();
			if (path.startsWith("content://")) {
				player.setDataSource2(context, Uri.parse(path));
			} else {
				player.setDataSource(path);
			}
			player.prepare();
		} catch (IOException io) {
			io.printStackTrace();
			playerReady = false;
			return;
		} catch (IllegalArgumentException ile) {
			ile.printStackTrace();
			playerReady = false;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			playerReady = false;
			return;
		}
		playerReady = true;
	}

	public boolean isPlayerReady() {
		return playerReady;
	}

	public boolean isDownloading() {
		return state == STATE_DOWNLOADING;
	}

	public void play() {
		player.start();

	}

	public void reset() {
		player.reset();
		// Cancels the download for the current file by its hash before clearing it, so the next
		// playFile starts with fresh counters and dataReady false.
		if (currentFile != null) {
			DownloadServiceManager.removeTask(currentFile.getHash());
		}
		playerReady = false;
		dataReady = false;
		currentFile = null;
		downloadedBytes = 0;
		totalBytes = 0;
	}

	/**
	 * You CANNOT use this player anymore after calling release()
	 */
	public void releasePlayer() {
		// reset runs first because it still calls player.reset(); after release the field is null.
		reset();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void pause() {
		player.pause();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public long getPosition() {
		return player.getPosition();
	}

	public long seekTo(long whereto) {
		// The cast keeps only the low 32 bits, so positions above Integer.MAX_VALUE milliseconds
		// wrap.
		player.seekTo((int) whereto);
		return whereto;
	}

	/**
	 * set the volume of this player
	 */
	public void setVolume(float vol) {
		player.setVolume(vol, vol);
	}

	private void setState(int state) {
		this.state = state;
	}

	public void playFile(AudioFile file) {
		// Checks run in order: null file, storage mounted, non-empty URL, non-empty hash. Each
		// failure sets STATE_FAILED and reports onError, and every case except the null file also
		// shows a toast.
		setState(STATE_IDLE);
		if (file == null) {
			setState(STATE_FAILED);
			if (prepareListener != null) {
				prepareListener.onError();
			}
		} else if (!StoragePaths.isExternalStorageMounted()) {
			setState(STATE_FAILED);
			if (prepareListener != null) {
				prepareListener.onError();
			}
			showToast(context.getString(R.string.no_sdcard));
		} else if (TextUtils.isEmpty(file.getUrl())) {
			setState(STATE_FAILED);
			if (prepareListener != null) {
				prepareListener.onError();
			}
			showToast(context.getString(R.string.illegal_url));
		} else if (TextUtils.isEmpty(file.getHash())) {
			setState(STATE_FAILED);
			if (prepareListener != null) {
				prepareListener.onError();
			}
			showToast(context.getString(R.string.illegal_hash));
		} else {
			currentFile = file;
			// A cached file can already start playback here through prepareCachedFile and
			// MusicUtils.resume.
			boolean fileReady = tryCachedFile(file);
			// The network check and the STATE_DOWNLOADING change happen only when a
			// PrepareListener is set; without one, the task below is submitted regardless.
			if(prepareListener != null){
				if (fileReady) {
					prepareListener.onReady();
				} else {
					// check network
					if(!NetworkUtils.isNetworkAvailable(context)){
						setState(STATE_FAILED);
						if (prepareListener != null) {
							prepareListener.onError();
						}
						showToast(context.getString(R.string.no_network));
						return;
					}
					setState(STATE_DOWNLOADING);
					prepareListener.onDownloading();
				}
			}
			// The task is submitted even when the cache was ready, keyed by hash, so a partial
			// cache keeps filling. It is skipped if a task with that key is already running.
			DownloadTask task = new DownloadTask();
			task.setKey(file.getHash());
			task.setPriority(1);
			task.setUrl(file.getUrl());
			task.setSavePath(CommonUtils.getTempMp3Path(file.getHash()));
			task.setFileName(file.getFileName());
			task.setSize(file.getSize());
			if (!DownloadServiceManager.isTaskRunning(task.getKey())) {
				DownloadServiceManager.submit(task, downloadCallback);
			}
		}
	}

	private void showToast(String msg) {
		// Download callbacks can arrive off the thread that built this object, so toasts are
		// posted to that thread's handler.
		mainHandler.post(new ToastRunnable(this, msg));
	}

	/**
	 * @param file
	 * @return true if the cached file was prepared and is playing
	 */
	private boolean tryCachedFile(AudioFile file) {
		DownloadItem task = DownloadDbHelper.getInstance().getTaskByKey(
				file.getHash());
		if (task != null) {
			String path = task.getFilePath();
			boolean exist = FileUtils.fileExistsQuietly(path);
			if (exist) {
				downloadedBytes = task.getHaveRead();
				totalBytes = task.getFileSize();
				if (downloadedBytes >= MIN_CACHE_BYTES) {
					return prepareCachedFile(path);
				}
			}
		}
		return false;
	}

	/**
	 * Returns true only if the player reports playing after resume. Once dataReady is true, later
	 * calls return false without preparing again. Synchronization keeps a caller and a download
	 * callback from preparing at the same moment.
	 */
	private synchronized boolean prepareCachedFile(String path) {
		if (!dataReady) {
			prepareSource(path);
			if (playerReady) {
				MusicUtils.resume();
			}
			dataReady = MusicUtils.isPlaying();
			return dataReady;
		} else {
			return false;
		}
	}

	interface PrepareListener {
		void onReady();

		void onError();

		void onDownloading();
	}

	/**
	 * Each state change refreshes the counters. Preparation starts when the download completes
	 * (state 5), or when the total size is known and at least 16384 bytes are read. For example, a
	 * 3 MB file with 20000 bytes read prepares early. A failed attempt is reported only on
	 * completion; otherwise the next update retries.
	 */
	private class DownloadCallback extends DownloadEventAdapter {
		@Override
		public void onStateChanged(DownloadItem task, int state) {
			super.onStateChanged(task, state);
			downloadedBytes = task.getHaveRead();
			totalBytes = task.getFileSize();
			// state 5: download complete
			if (!dataReady && (state == 5
					|| (totalBytes > 0 && downloadedBytes >= MIN_CACHE_BYTES))
					) {
				if (prepareCachedFile(task.getFilePath())) {
					if (prepareListener != null) {
						prepareListener.onReady();
					}
				} else if (state == 5) {
					setState(STATE_FAILED);
					if (prepareListener != null) {
						prepareListener.onError();
					}
				}
			}
		}

		@Override
		public void onError(DownloadItem task, int errorCode) {
			super.onError(task, errorCode);
			// Codes other than 12, 13 and 14 are ignored entirely, with no toast and no state
			// change.
			switch (errorCode) {
			case 12:
			case 13:
			case 14:
				break;
			default:
				return;
			}

			switch (errorCode) {
			case 12:
				showToast(context.getString(R.string.download_timeout));
				break;
			case 13:
				showToast(context.getString(R.string.no_network));
				break;
			case 14:
				showToast(context.getString(R.string.file_not_found));
				break;
			default:
				break;
			}

			// If playback already started from the cache, only the toast is shown and the player
			// keeps going.
			if (!playerReady) {
				setState(STATE_FAILED);
				if (prepareListener != null) {
					prepareListener.onError();
				}
			}
		}
	}
}
