/*
 * Only dismisses the dialog it was built with, which makes it a plain cancel action beside
 * DeleteConfirmListener.
 */
package com.zaltatro.community.voicecenter.voiceinfo;

import android.view.View;

import com.zaltatro.community.views.CommonDialog;

class DismissClickListener implements View.OnClickListener {
    DismissClickListener(VoiceInfoFragmentActivity activity, CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

    final VoiceInfoFragmentActivity activity;
    private final CommonDialog dialog;
}
