/*
 * Dismisses the CommonDialog it was built with when clicked, changing nothing else in the
 * activity.
 */
package com.zaltatro.community.discover;

import android.view.View;

import com.zaltatro.community.views.CommonDialog;

class DialogCancelClickListener implements View.OnClickListener {
    final OpenTopicActivity outerActivity;
    private final CommonDialog dialog;

    DialogCancelClickListener(OpenTopicActivity outerActivity, CommonDialog dialog) {
        this.outerActivity = outerActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
