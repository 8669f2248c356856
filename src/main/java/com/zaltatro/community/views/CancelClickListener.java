/*
 * Click handler for the cancel button. When a DialogCallback is set, it runs the dialog's
 * onDataCollect hook and then onCancel, then the optional cancelCallback, and then dismisses the
 * dialog.
 */
package com.zaltatro.community.views;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final ButtonDialog dialog;

    CancelClickListener(ButtonDialog buttondialog) {
        dialog = buttondialog;
    }

    public void onClick(View view) {
        if (dialog.callback != null) {
            dialog.onDataCollect(dialog.extras);
            dialog.callback.onCancel(dialog.extras);
        }
        if (dialog.cancelCallback != null)
            dialog.cancelCallback.onClick(view);
        dialog.dismiss();
    }
}
