/*
 * Stores each buffering percent on the SystemMediaPlayer, where seekTo compares it with the play
 * position, then forwards it to the player's listener.
 */
package com.zaltatro.android.player;

import android.media.MediaPlayer;

class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener{
	final SystemMediaPlayer player;
	
	BufferingUpdateListener(SystemMediaPlayer player){
		this.player = player;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		player.bufferPercent = percent;
		if(player.listener!=null){
			player.listener.onBufferingUpdate(player, percent);
		}
	}

}
