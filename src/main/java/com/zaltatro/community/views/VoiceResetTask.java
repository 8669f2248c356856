/*
 * Runnable that sets a VoiceView's progress and state back to 0. If the play icon's background is
 * an AnimationDrawable, it also stops the animation and rewinds it to its first frame.
 */
package com.zaltatro.community.views;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

class VoiceResetTask implements Runnable {

    final VoiceView voiceView;

    VoiceResetTask(VoiceView voiceview) {
        voiceView = voiceview;
    }

    public void run() {
        voiceView.setProgress(0);
        voiceView.setState(0);
        Drawable drawable = voiceView.playIcon.getBackground();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationdrawable = (AnimationDrawable) drawable;
            animationdrawable.stop();
            animationdrawable.selectDrawable(0);
        }
    }
}
