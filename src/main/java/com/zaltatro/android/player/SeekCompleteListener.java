/*
 * Forwards MediaPlayer seek completion to the player's listener, passing the SystemMediaPlayer
 * rather than the MediaPlayer.
 */
package com.zaltatro.android.player;

import android.media.MediaPlayer;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener{
	final SystemMediaPlayer player;
	
	SeekCompleteListener(SystemMediaPlayer player){
		this.player = player;
	}
	
	public void onSeekComplete(MediaPlayer mp) {
		if(player.listener!=null){
			player.listener.onSeekComplete(player);
        }
	}

}
