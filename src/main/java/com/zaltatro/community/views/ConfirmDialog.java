/*
 * Single-button variant of ButtonDialog that inflates its own confirm layout, hides the title bar
 * until a title is set, and closes when touched outside. The layout must still contain every id
 * that ButtonDialog.onContentChanged checks, including the cancel button, or construction throws.
 */
package com.zaltatro.community.views;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.community.R;

/**
 * 公共对话框，一个确认按钮
 */
public class ConfirmDialog extends ButtonDialog {
    protected View titleBar;
    protected TextView contentText;
    protected ProgressBar loadingView;
    protected LinearLayout bottomBar;
    private LinearLayout rootView;

    public ConfirmDialog(Activity activity) {
        super(activity);
        titleBar = null;
        contentText = null;
        loadingView = null;
        bottomBar = null;
        rootView = null;
        setContentView(R.layout.common_confirmdialog_layout);
        titleBar = findViewById(R.id.common_dialog_title_bar);
        titleBar.setVisibility(View.GONE);
        contentText = (TextView) findViewById(R.id.common_dialog_content_text);
        loadingView = (ProgressBar) findViewById(R.id.dialog_loading);
        bottomBar = (LinearLayout) findViewById(R.id.dialog_confirmbottom_bar);
        rootView = (LinearLayout) findViewById(R.id.content_root_view);
        // Unlike CommonDialog, a tap outside this dialog closes it.
        setCanceledOnTouchOutside(true);
    }

    public void setOkText(String s) {
        okButton.setText(s);
    }

    public void setOkCallback(android.view.View.OnClickListener onclicklistener) {
        okCallback = onclicklistener;
    }

    public void setTitleText(String s) {
        titleBar.setVisibility(View.VISIBLE);
        titleText.setText(s);
    }

    /**
     * Shows the title bar and puts the resource string into the custom title instead of the window
     * title.
     */
    @Override
    public void setTitle(int i) {
        titleBar.setVisibility(View.VISIBLE);
        titleText.setText(i);
    }

    public void setContentText(String s) {
        contentText.setText(s);
    }

}
