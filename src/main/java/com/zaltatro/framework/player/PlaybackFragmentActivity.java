package com.zaltatro.framework.player;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * Activity that shows the playback state in its status and play/pause views (subclasses set them)
 * while it is in front.
 */
public class PlaybackFragmentActivity extends FragmentActivity {

	protected TextView statusView;
	protected TextView playPauseView;

	private final PlayStateListener playbackListener = new ActivityPlaybackListener(this);

	@Override
	protected void onResume() {
		super.onResume();
		MusicUtils.addListener(playbackListener);
	}

	@Override
	protected void onPause() {
		MusicUtils.removeListener(playbackListener);
		super.onPause();
	}
}
