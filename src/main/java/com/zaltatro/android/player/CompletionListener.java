/*
 * Marks the SystemMediaPlayer completed, which makes its start and pause do nothing until seekTo
 * or reset, and forwards the event.
 */
package com.zaltatro.android.player;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener{
	final SystemMediaPlayer player;
	
	CompletionListener(SystemMediaPlayer player){
		this.player = player;
	}
	public void onCompletion(MediaPlayer mp) {
		player.completed = true;
		if(player.listener!=null){
			player.listener.onCompletion(player);
        }
	}

}
