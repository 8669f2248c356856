/*
 * Handles the cancel button of the save-confirmation dialog that UserInfoFragment.showSaveConfirm
 * builds: it leaves the page without saving, deletes the pending cropped avatar so no unsaved
 * change remains, and closes the dialog.
 */
package com.zaltatro.community.user.fragment;

import android.view.View;

import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.views.CommonDialog;

class SaveDialogCancelListener implements View.OnClickListener {

    final UserInfoFragment owner;
    private final CommonDialog dialog;

    SaveDialogCancelListener(UserInfoFragment f, CommonDialog dialog) {
        owner = f;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        owner.exitPage();
        FileUtils.deleteRecursively(UserInfoFragment.userTempImagePath);
        dialog.dismiss();
    }

}
