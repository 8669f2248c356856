/*
 * Handles the confirm button of that save-confirmation dialog: it runs the fragment's save path,
 * onButtonClicked, which may still stop on validation, and then closes the dialog.
 */
package com.zaltatro.community.user.fragment;

import android.view.View;

import com.zaltatro.community.views.CommonDialog;

class SaveDialogConfirmListener implements View.OnClickListener {

    private final CommonDialog dialog;
    final UserInfoFragment owner;

    SaveDialogConfirmListener(UserInfoFragment f, CommonDialog dialog) {
        owner = f;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        owner.onButtonClicked();
        dialog.dismiss();
    }

}
