/*
 * Runnable that sets a VoiceView's progress to 0 and, if the play icon's background is an
 * AnimationDrawable, stops it on its first frame. Unlike VoiceResetTask, it leaves the view's
 * state unchanged.
 */
package com.zaltatro.community.views;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

class VoiceStopTask implements Runnable {

    final VoiceView voiceView;

    VoiceStopTask(VoiceView voiceview) {
        voiceView = voiceview;
    }

    public void run() {
        voiceView.setProgress(0);
        Drawable drawable = voiceView.playIcon.getBackground();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationdrawable = (AnimationDrawable) drawable;
            animationdrawable.stop();
            animationdrawable.selectDrawable(0);
        }
    }
}
