/*
 * Returns the listener's answer to MediaPlayer. With no listener it returns true, so MediaPlayer
 * treats the error as handled and does not go on to call onCompletion.
 */
package com.zaltatro.android.player;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener{
	
	final SystemMediaPlayer player;
	
	ErrorListener(SystemMediaPlayer player){
		this.player = player;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean error_was_handled = true;
		
		if(player.listener!=null){
			error_was_handled = player.listener.onError(player, what, extra);
		}
		
		return error_was_handled;
		
	}

}
