/*
 * Click handler for the OK button. It first calls the dialog's onOkClick hook, then onDataCollect
 * and onConfirm when a DialogCallback is set, then the optional okCallback, and finally dismisses
 * the dialog.
 */
package com.zaltatro.community.views;

import android.view.View;

class OkClickListener implements android.view.View.OnClickListener {

	final ButtonDialog dialog;

	OkClickListener(ButtonDialog buttondialog) {
		dialog = buttondialog;
	}

	public void onClick(View view) {
		dialog.onOkClick(view);
		if (dialog.callback != null) {
			dialog.onDataCollect(dialog.extras);
			dialog.callback.onConfirm(dialog.extras);
		}
		if (dialog.okCallback != null)
			dialog.okCallback.onClick(view);
		dialog.dismiss();
	}
}
