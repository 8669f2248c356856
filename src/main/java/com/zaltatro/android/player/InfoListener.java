/*
 * Maps the player's reflectively read buffering info codes onto its buffering pause and resume. It
 * returns true only for those two codes, so MediaPlayer sees every other code as unhandled.
 */
package com.zaltatro.android.player;

import android.media.MediaPlayer;

class InfoListener implements MediaPlayer.OnInfoListener{
	
	final SystemMediaPlayer player;
	
	InfoListener(SystemMediaPlayer player){
		this.player = player;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		boolean ret = true;
		
		if(what==player.infoBufferingEnd){
			player.resumeFromBuffering();
		}else if(what==player.infoBufferingStart){
			player.pauseForBuffering(100);
		}else
			ret = false;
		
		return ret;
	}
	
	

}
