/*
 * Each periodic AudioTrack notification adds 50 to the player's position and played. Once native
 * writing is complete and written minus played is at most 100 (for example 5000 minus 4950), the
 * write-complete flag is cleared.
 */
package com.zaltatro.android.player;

import android.media.AudioTrack;
import android.util.Log;

class PlaybackPositionListener implements AudioTrack.OnPlaybackPositionUpdateListener{
	final FFMpegPlayer player;
	PlaybackPositionListener(FFMpegPlayer player){
    	this.player  = player;
    }
	@Override
	public void onMarkerReached(AudioTrack track) {
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		player.position += 50;
		player.played+=50;
		if(player.getWriteComplete()){
			if (player.written - player.played <= 100) {
				player.setWriteComplete(false);
				Log.d("FFMpegMediaPlayer", "MEDIA_PLAYBACK_COMPLETE3");
			}
		}
	}
    
}
