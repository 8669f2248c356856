package com.zaltatro.android.player;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * Common surface for FFMpegPlayer and SystemMediaPlayer. Each maps its own engine's events onto
 * PlayerListener.
 */
public abstract class BasePlayer {
	public interface PlayerListener{
		void onBufferingStart();
		void onBufferingEnd();
		
		void onPrepared(BasePlayer player);
		void onCompletion(BasePlayer player);
		void onSeekComplete(BasePlayer player);
		/**
		 * Returning false makes both players follow the error with onCompletion: FFMpegPlayer
		 * calls it directly, and SystemMediaPlayer through MediaPlayer.
		 */
		boolean onError(BasePlayer player, int what, int extra);
		void onBufferingUpdate(BasePlayer player, int percent);
	}
	
	/**
	 * Null until setListener is called, so both players check it before every callback.
	 */
	protected PlayerListener listener;
	
	public void setListener(PlayerListener listener){
		this.listener = listener;
	}
	
	public abstract int getPosition();

	/**
	 * 设置音量
	 *
	 * @param leftVolume left output volume scalar
	 * @param rightVolume right output volume scalar
	 */
	public abstract void setVolume(float leftVolume, float rightVolume);

	/**
	 * 跳转到特定位置
	 *
	 * @param msec the offset in milliseconds from the start to seek to
	 */
	public abstract void seekTo(int msec);
	
	/**
	 * 设置播放器休眠模式
	 *
	 * @param context the Context to use
	 * @param mode  the power/wake mode to set
	 * @see android.os.PowerManager
	 */
	public abstract void setWakeMode(Context context, int mode);
	
	/**
	 * 从uri里设置数据域
	 *
	 * @param context the Context to use when resolving the Uri
	 * @param uri the Content URI of the data you want to play
	 */
	public abstract void setDataSource2(Context context, Uri uri)
            throws IOException;
	
	/**
	 * 释放播放器占用的资源
	 */
	public abstract void release();

	/**
	 * 重置播放器
	 */
	public abstract void reset();

	/**
	 * 开始播放
	 */
	public abstract void start();

	/**
	 * 暂停播放
	 */
	public abstract void pause();

	/**
	 * 异步准备播放
	 */
	public abstract void prepareAsync();
	
	/**
	 * 返回播放器总长度（ 毫秒）
	 */
	public abstract int getDuration();
	
	/**
	 * 预准备
	 */
	public abstract void prepare() throws IOException;
	
	/**
	 * 设置播放流
	 *
	 * @param streamtype the audio stream type
	 * @see android.media.AudioManager
	 */
	public abstract void setAudioStreamType(int streamtype);
	
	/**
	 * 从指定的路径设置数据域
	 *
	 * @param path the path of the file, or the http URL
	 */
	public abstract void setDataSource(String path) throws IOException;
}
