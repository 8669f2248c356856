/*
 * Plays media through a native decoder behind the BasePlayer interface. The constructor
 * initialises the native side, hands it a weak reference to this player and sizes its audio queue.
 * EventHandler turns numbered messages into listener calls, wake lock changes and AudioTrack stop
 * or pause. Java keeps its own position: seekTo sets it and PlaybackPositionListener advances it.
 * trackLock guards audioTrack, and eventLock serialises the buffering events.
 */
package com.zaltatro.android.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class FFMpegPlayer extends BasePlayer {
	private int           nativeContext;
	private PowerManager.WakeLock wakeLock = null;
	private Context       context;
	private EventHandler  eventHandler;
	private boolean       stopped       = false;
	private boolean       playing;
	private int           pendingCount  = 0;
	private double        rate          = 0.0;
	private int           flushCount    = 0;
	private final int     audioQueueSize  = 20;
	private byte[] trackLock = new byte[0];
	private byte[] eventLock = new byte[0];
	private int streamType;
	
	private static boolean debugEnabled = false;
	AudioTrack audioTrack = null;
	double position = 0;
	double played = 0;
	double written = 0;
	
	AudioTrack.OnPlaybackPositionUpdateListener positionListener = new PlaybackPositionListener(this);
	
	public FFMpegPlayer(Context context) {
		this.streamType = AudioManager.STREAM_MUSIC;
		this.context = context;
		native_init();
		setDebuggle(debugEnabled);
		
		Looper looper;
		// Events are handled on the calling thread's looper, or on the main looper when the caller
		// has none; with neither, eventHandler stays null.
		if ((looper = Looper.myLooper()) != null) {
			eventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			eventHandler = new EventHandler(this, looper);
		} else {
			eventHandler = null;
		}
		// A WeakReference lets native code reach this player without keeping it from being
		// collected.
		native_setup(new WeakReference(this));
		
		native_initAudioQueue(audioQueueSize);
		native_setThreadPriority(99, 99);
	}
	
	@Override
	public void setWakeMode(Context context, int mode) {
		// The old lock is released and replaced because its flags are fixed at creation. washeld
		// carries the held state over, so changing mode during playback keeps the device awake.
		boolean washeld = false;
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				washeld = true;
				wakeLock.release();
			}
			wakeLock = null;
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | mode,
				FFMpegPlayer.class.getName());
		// Not reference counted, so one release in updateWakeLock frees it however many times
		// acquire ran.
		wakeLock.setReferenceCounted(false);
		if (washeld) {
			wakeLock.acquire();
		}
	}

	/**
	 * Acquires or releases only on a change, and records the playing flag even when no wake lock
	 * was set.
	 */
	private void updateWakeLock(boolean playing) {
		if (wakeLock != null) {
			if (playing && !wakeLock.isHeld()) {
				wakeLock.acquire();
			} else if (!playing && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}

		this.playing = playing;
	}

	@Override
	public void setDataSource2(Context context, Uri uri) {
		// Callers must use setDataSource(String); this method always throws.
		throw new IllegalArgumentException("use setDataSoure with Uri in core");
	}
	
	@Override
	public void seekTo(int msec) {
		// The native seek result is moved back by written minus played: for example, 10000
		// returned with written 1200 and played 1000 gives a position of 9800.
		position = _seekTo(msec);
		position -= (written-played);
	}
	
	@Override
	public int getPosition() {
		return (int)position;
	}

	@Override
	public void release() {
		updateWakeLock(false);
		_release();
	}
	
	@Override
	public void reset() {
		updateWakeLock(false);
		_reset();
		// Dropping queued messages keeps events from the previous source from reaching the
		// listener after the reset.
		eventHandler.removeCallbacksAndMessages(null);
		stopped = false;
		position = 0.0;
	}
	
	@Override
	public void start() {
		Log.d("FFMpegMediaPlayer", "start java");
		updateWakeLock(true);
		_start();
	}
	
	@Override
	public void pause() {
		// Native pause runs first, then the wake lock is released, then the AudioTrack is paused;
		// pauseFromDecoder keeps the same order.
		_pause();
		updateWakeLock(false);
		pauseTrack();
	}
	
	/**
	 * EventHandler uses this when buffering starts during playback; it calls the decoder-side
	 * pause instead of _pause.
	 */
	private void pauseFromDecoder(){
		_pauseByDecoder();
		updateWakeLock(false);
		pauseTrack();
	}
	
	private void stopTrack(){
		synchronized (trackLock) {
			// Skipped when no track exists or it never reached STATE_INITIALIZED. The flush after
			// stop discards audio that is still queued.
			if(audioTrack != null&& audioTrack.getState() == AudioTrack.STATE_INITIALIZED){
				audioTrack.stop();
				audioTrack.flush();
			}
		}
	}
	
	private void pauseTrack(){
		synchronized (trackLock) {
			if(audioTrack != null
					&& audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
				audioTrack.pause();
		}
	}
	
	@Override
	protected void finalize() {
		native_finalize();
	}
	
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
	}

	@Override
	public void prepareAsync() {
		// Runs the blocking prepare() on the caller's thread, and an IOException is reported as an error event.
		try {
			prepare();
		} catch (IOException e){
			// Message 100 goes through EventHandler, which calls onError and then onCompletion
			// when the listener does not handle the error.
			eventHandler.obtainMessage(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0).sendToTarget();
		}
	}
	
	/**
	 * The flag is also stored statically, so every player constructed afterwards applies the same
	 * setting.
	 */
	public static void setDebugEnabled(boolean enabled){
		debugEnabled = enabled;
		setDebuggle(debugEnabled);
	}
	

	
	private native void _release();
	
	private native void _reset();
	
	private native void _start();
	
	private native void _pause();
	
	private native void _pauseByDecoder();
	
	private native void native_setThreadPriority(int threadPriority, int skipPriority);
	
	private final native void native_setup(Object player_this);

	private final native void native_initAudioQueue(int size);
	
	private final native void native_finalize();
	
	final native void setWriteComplete(boolean isComplete);
	
	final native boolean getWriteComplete();
	
	@Override
	public native void setDataSource(String path);
	
	@Override
	public native void prepare() throws IOException;
	
	public native boolean isPlaying();
	
	private static native void setDebuggle(boolean debug);
	
	@Override
	public native int getDuration();
	
	public native int _seekTo(int msec);

	private static final native void native_init();
	
	public static native void initSelfCodec(String appDataDir);

	@Override
	public native void setAudioStreamType(int streamType);
	
	private class EventHandler extends Handler {

		private FFMpegPlayer player;

		public EventHandler(FFMpegPlayer player, Looper looper) {
			super(looper);
			this.player = player;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while nativeContext is 0 are logged and dropped.
			if (player.nativeContext == 0) {
				Log.w("FFMpegMediaPlayer",
						"mediaplayer went away with unhandled events");
				return;
			}

			switch (msg.what) {
			case 1:
				if (listener != null)
					listener.onPrepared(player);
				break;

			case 0:
			case 2:
				break;

			// Buffering start is reported and, if playing, the decoder is paused. With no
			// listener, neither step happens.
			case 6:
				if (listener != null) {
					synchronized (eventLock) {
						listener.onBufferingStart();
						if(isPlaying())
							pauseFromDecoder();
					}
				}
				break;

			// Buffering end is reported, and playback restarts only when arg1 is 1. Like message
			// 6, this needs a listener.
			case 7:
				if (listener != null) {
					synchronized (eventLock) {
						listener.onBufferingEnd();
						if(msg.arg1 == 1){
							start();
						}
					}
				}
				break;

			case 4:
				if(listener!=null)
					listener.onSeekComplete(player);
				break;

			case 3:
				if(listener!=null)
					listener.onBufferingUpdate(player, msg.arg1);
				break;

			case 100:
				Log.e("FFMpegMediaPlayer", "Error (" + msg.arg1 + ","
						+ msg.arg2 + ")");
				// When the listener returns false, completion is also reported. The wake lock is
				// released whether or not a listener is set.
				boolean error_was_handled = false;
				if(listener!=null)
					error_was_handled = listener.onError(player, msg.arg1, msg.arg2);
				if (listener != null &&!error_was_handled) {
					listener.onCompletion(player);
				}
				updateWakeLock(false);
				break;

			// Completion stops and flushes the AudioTrack before the listener hears of it.
			case 8:
				stopTrack();
				if (listener != null)
					listener.onCompletion(player);
				updateWakeLock(false);
				break;
				
				default:
					Log.e("FFMpegMediaPlayer", "Unknown message type " + msg.what);
					return;
			}
		}
	}
}
