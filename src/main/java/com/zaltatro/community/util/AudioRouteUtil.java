/*
 * Routes voice playback between the loudspeaker and the earpiece and toggles playback of a voice
 * clip through MusicUtils. setSpeakerMode saves the device's audio mode and speakerphone flag the
 * first time it runs, so restoreAudioMode can put them back later. All methods fetch the
 * AudioManager from the application instance rather than from the context they are given.
 */
package com.zaltatro.community.util;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.views.VoiceView;
import com.zaltatro.framework.player.AudioFile;
import com.zaltatro.framework.player.MusicUtils;

public class AudioRouteUtil {

	// 切换前的音频状态，用于恢复
	public static class AudioState {
		public int mode = -1;
		public boolean speakerphoneOn = false;
	}

	/**
	 * Holds the audio settings seen on the first setSpeakerMode call; once set, later calls do not
	 * overwrite it.
	 */
	private static AudioState audioState = null;

	public static void toggleVoice(VoiceView voiceView, String path) {

		MusicUtils.addListener(voiceView);
		voiceView.setSourcePath(path);
		String currentPath = MusicUtils.getCurrentPath();
		// A new or different clip (compared ignoring case) starts playing; tapping the clip that
		// is already current calls next if the player is prepared, and stop otherwise.
		if (TextUtils.isEmpty(currentPath)
				|| !currentPath.equalsIgnoreCase(path)) {
			AudioFile audioFile = new AudioFile();
			audioFile.setPath(path);
			MusicUtils.play(audioFile);
		} else if (MusicUtils.isPrepared()) {
			MusicUtils.next();
		} else {
			MusicUtils.stop();
		}

	}

	public static synchronized void setSpeakerMode(final Context context,
			final boolean openSpeaker) {
		AudioManager audioManager = (AudioManager) CommunityApplication.getInstance()
				.getSystemService(Context.AUDIO_SERVICE);
		// Only the first call records the original mode and speaker state, so switching several
		// times still restores what was set before any switch.
		if (audioState == null) {
			audioState = new AudioState();
			audioState.mode = audioManager.getMode();
			audioState.speakerphoneOn = audioManager.isSpeakerphoneOn();
		}

		if (openSpeaker) {
			Log.i("shuobavaluetest", "扬声器");
			// Loudspeaker output uses normal mode with the speakerphone on; earpiece output uses
			// communication mode with it off.
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		} else {
			Log.e("shuobavaluetest", "听筒");
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(false);
		}
	}

	public static void restoreAudioMode(Context context) {
		AudioManager audioManager = (AudioManager) CommunityApplication.getInstance()
				.getSystemService(Context.AUDIO_SERVICE);
		// Without a saved state, restoring falls back to normal mode with the speakerphone off.
		if (audioState == null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(false);
		} else {
			audioManager.setMode(audioState.mode);
			audioManager.setSpeakerphoneOn(audioState.speakerphoneOn);
		}
	}

	// 获得当前的音频模式
	public static int getAudioMode() {
		AudioManager audioManager = (AudioManager) CommunityApplication.getInstance()
				.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getMode();
	}

	// 耳机接入
	@SuppressWarnings("deprecation")
	public static boolean isWiredHeadsetOn2() {
		AudioManager audioManager = (AudioManager) CommunityApplication.getInstance()
				.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isWiredHeadsetOn();
	}

}
