/*
 * Sets prepared first so the deferred seekTo and start take their prepared branches, then applies
 * them, then notifies the listener; a pendingSeek of 0 means none.
 */
package com.zaltatro.android.player;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener{
	final SystemMediaPlayer player;
	PreparedListener(SystemMediaPlayer player){
		this.player = player;
	}
	
	public void onPrepared(MediaPlayer mp) {
		player.prepared = true;
		if (player.pendingSeek != 0) {
			player.seekTo(player.pendingSeek);
		} 
		
		if (player.pendingStart) {
			player.start();
		}
		
		if(player.listener!=null){
			player.listener.onPrepared(player);
        }
	}

}
