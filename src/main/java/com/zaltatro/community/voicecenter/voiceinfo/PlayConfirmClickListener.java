package com.zaltatro.community.voicecenter.voiceinfo;

import android.view.View;

import com.zaltatro.community.views.CommonDialog;
import com.zaltatro.framework.player.MusicUtils;

class PlayConfirmClickListener implements  View.OnClickListener{
	
	final VoiceInfoFragmentActivity activity;
	private final CommonDialog dialog;
	
	PlayConfirmClickListener(VoiceInfoFragmentActivity activity,CommonDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// If the player is on this topic's title path, playback is stopped before the worker
		// deletes the topic (job 2) and progress is shown.
		if (activity.topic.getTitle().equals(MusicUtils.getCurrentPath())) {
			MusicUtils.stop();
		}
		activity.sendWorkerEmptyMessage(2);
		dialog.dismiss();
		activity.progressDialog.show();
	}

}
