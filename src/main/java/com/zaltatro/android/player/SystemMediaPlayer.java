/*
 * Wraps android.media.MediaPlayer behind BasePlayer with a small state machine: prepared,
 * completed, pendingStart and pendingSeek decide whether start and seekTo act now or wait for
 * PreparedListener. Six listener classes receive the MediaPlayer callbacks, update these fields
 * and forward them to the BasePlayer listener. Buffering is tracked with flags and listener calls
 * only. reset, start, pause, seekTo and the setDataSource methods hold lock.
 */
package com.zaltatro.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemMediaPlayer extends BasePlayer {
	private MediaPlayer mediaPlayer = null;
	private EqualizerHelper equalizer = null;
	private short maxBandLevel=0;
	private short bandCount = 0;
	
	boolean prepared;
	boolean completed = false;
	boolean pendingStart = false;
	int     pendingSeek = 0;
	int     bufferPercent;
	
	/**
	 * These are defaults; the constructor tries to replace them with values read from MediaPlayer
	 * by reflection.
	 */
	int infoBufferingEnd = MediaPlayer.MEDIA_INFO_BUFFERING_END;
	int infoBufferingStart = MediaPlayer.MEDIA_INFO_BUFFERING_START;
	
	private Class mediaPlayerClass = null;
	private byte[] lock = new byte[0];
	
	MediaPlayer.OnPreparedListener preparedListener 	= new PreparedListener(this);
	MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
	MediaPlayer.OnSeekCompleteListener seekCompleteListener = new SeekCompleteListener(this);
	MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);
	MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new BufferingUpdateListener(this);
	MediaPlayer.OnInfoListener infoListener = new InfoListener(this);
	
	/**
	 * pausedByUser blocks resumeFromBuffering after a user pause, and bufferingPaused records that
	 * buffering start was reported.
	 */
	private boolean pausedByUser = false;
	private boolean bufferingPaused = false;
	
	private Context context;

	public SystemMediaPlayer(Context context) {
		super();
		mediaPlayer = new MediaPlayer();
		this.context = context;
		
		try {
			Method setAudioSessionId = MediaPlayer.class.getDeclaredMethod("getAudioSessionId");
			if (!setAudioSessionId.isAccessible())
				setAudioSessionId.setAccessible(true);
			int audioSessionId = (Integer)setAudioSessionId.invoke(mediaPlayer);
			
			equalizer = new EqualizerHelper(0, audioSessionId);
			short []maxLevels = equalizer.getBandLevels();
			// An empty range from getBandLevels makes this index throw, and the empty catch leaves
			// maxBandLevel and bandCount at 0.
			maxBandLevel = maxLevels[1];
			bandCount = equalizer.getBandCount();
		} catch (Exception e) {
		}
		
		mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
		mediaPlayer.setOnInfoListener(infoListener);
		
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
		
		try {
			mediaPlayerClass = Class.forName("android.media.MediaPlayer");
			if(mediaPlayerClass!=null){
				Field field = mediaPlayerClass.getDeclaredField("MEDIA_INFO_BUFFERING_START"); //NoSuchFieldException  
				if (!field.isAccessible())
					field.setAccessible(true);
				// These are static fields, so the instance passed to getInt is not used. On any
				// failure the defaults stay.
				infoBufferingStart = field.getInt(mediaPlayer);
				Field field2 = mediaPlayerClass.getDeclaredField("MEDIA_INFO_BUFFERING_END"); //NoSuchFieldException  
				if (!field2.isAccessible())
					field2.setAccessible(true);
				infoBufferingEnd = field2.getInt(mediaPlayer);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public int getPosition() {
		int ret = 0;
		// Returns 0 before preparation and whenever MediaPlayer throws.
		if(prepared){
			try {
				ret = mediaPlayer.getCurrentPosition();
			} catch (Exception e) {	
			}
		}     
		return ret;
	}




	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		mediaPlayer.setVolume(leftVolume, rightVolume);
	}


	@Override
	public void seekTo(int msec) {
		synchronized (lock) {
			// Before preparation only pendingSeek is set, and PreparedListener seeks there later.
			// A target of 0 matches the no-pending value, so it is not replayed.
			if(prepared){
				mediaPlayer.seekTo(msec);
				// The buffered percent is compared with the play percent reported now. For
				// example, 40 buffered at 50000 of 100000 ms gives a play percent of 50, so
				// buffering start is reported; otherwise buffering end is reported.
				if(bufferPercent > 0){
					if (bufferPercent < getPlayPercent()) {
						pauseForBuffering(0);
					}else{
						resumeFromBuffering();
					}
				}
				
				// Clearing completed lets start play again after the end was reached.
				completed = false;
			} else 
				pendingSeek = msec;
		}
	}
	
	@Override
	public void setWakeMode(Context context, int mode) {
		mediaPlayer.setWakeMode(context, mode);
	}

	@Override
	public void setDataSource2(Context context, Uri uri) throws IOException {
		synchronized (lock) {
			mediaPlayer.setDataSource(context, uri);
		}
	}

	@Override
	public void release() {
		mediaPlayer.release();
	}

	
	@Override
	public void reset() {
		synchronized (lock) {
			// Clears every per-source flag, so the next source starts unprepared and unpaused with
			// no pending start or seek.
			mediaPlayer.reset();
			pendingStart = false;
			pendingSeek = 0;
			prepared = false;
			bufferPercent = 0;
			completed = false;
			pausedByUser = false;
			bufferingPaused = false;
		}
	}
	
	@Override
	public void setAudioStreamType(int streamtype) {
		mediaPlayer.setAudioStreamType(streamtype);
	}


	@Override
	public void setDataSource(String path) throws IOException {
		synchronized (lock) {
			mediaPlayer.setDataSource(path);
		}
	}

	@Override
	public void prepare() throws IOException {
		mediaPlayer.prepare();
	}

	@Override
	public void prepareAsync() {
		mediaPlayer.prepareAsync();
	}

	@Override
	public int getDuration() {
		int ret = 0;
		if (prepared){
			try {
				ret = mediaPlayer.getDuration();
			} catch (Exception e) {
			}
		} 
		return ret;
	}


	@Override
	public void start() {
		synchronized (lock) {
			// Otherwise the request is remembered, and PreparedListener starts playback when
			// preparation ends. After completion this only sets pendingStart, so playing again
			// needs a seekTo or reset first.
			if (prepared && !completed) {
				mediaPlayer.start();
				
				pausedByUser = false;
				bufferingPaused = false;
				pendingStart = false;
			} else {
				pendingStart = true;
			}
		}
	}


	@Override
	public void pause() {
		synchronized (lock) {
			if (prepared && !completed) {
				mediaPlayer.pause();

				pausedByUser = true;
			}
			// Clearing pendingStart in every case cancels a start that was requested before
			// preparation.
			pendingStart = false;
		}
	}
	
	/**
	 * Only reports buffering start and sets bufferingPaused while prepared; the MediaPlayer itself
	 * is not paused here.
	 */
	final void pauseForBuffering(int percent) {
		if (prepared){
			if(listener!=null)
				listener.onBufferingStart();
			bufferingPaused = true;
		}
	}
	
	final void resumeFromBuffering(){
		// Reports buffering end only after a reported buffering start, and never after a user
		// pause.
		if (!pausedByUser && prepared && bufferingPaused) {
			if(listener!=null)
				listener.onBufferingEnd();
			bufferingPaused = false;
		}
	}
	
	private int getPlayPercent() {
		return toPercent(getPosition(), getDuration());
	}

	/**
	 * Double division avoids truncating to 0: 30000 of 120000 gives 25. A duration of 0 yields NaN
	 * or infinity, which the cast turns into 0 or Integer.MAX_VALUE.
	 */
	private int toPercent(int position, int duration) {
		return (int) (((double) position / duration)*100);
	}


}
