/*
 * Two-button dialog on top of ButtonDialog that inflates a layout, keeps the title bar hidden
 * until a title is set, and offers setters for button labels, content text and click callbacks.
 * Its setContentView call triggers ButtonDialog.onContentChanged, which binds the titleText,
 * okButton and cancelButton that these setters use. setLoading switches between a spinner view and
 * the normal button bar.
 */
package com.zaltatro.community.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.community.R;

/**
 * 公共对话框
 */
public class CommonDialog extends ButtonDialog {
    protected View titleBar;
    protected TextView contentText;
    protected ProgressBar loadingView;
    protected LinearLayout bottomBar;
    private LinearLayout rootView;

    /**
     * Uses the built-in layout. setContentView must come before the findViewById calls, and a tap
     * outside the dialog does not close it.
     */
    public CommonDialog(Activity activity) {
        super(activity);
        titleBar = null;
        contentText = null;
        loadingView = null;
        bottomBar = null;
        rootView = null;
        setContentView(R.layout.common_dialog_layout);
        titleBar = findViewById(R.id.common_dialog_title_bar);
        titleBar.setVisibility(View.GONE);
        contentText = (TextView) findViewById(R.id.common_dialog_content_text);
        loadingView = (ProgressBar) findViewById(R.id.dialog_loading);
        bottomBar = (LinearLayout) findViewById(R.id.dialog_bottom_bar);
        rootView = (LinearLayout) findViewById(R.id.content_root_view);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Takes the caller's layout, which must still contain the ButtonDialog ids and the title bar.
     * loadingView stays null here, so setLoading does nothing for dialogs built this way.
     */
    public CommonDialog(Activity activity, int i) {
        super(activity);
        titleBar = null;
        contentText = null;
        loadingView = null;
        bottomBar = null;
        rootView = null;
        setContentView(i);
        titleBar = findViewById(R.id.common_dialog_title_bar);
        titleBar.setVisibility(View.GONE);
        contentText = (TextView) findViewById(R.id.common_dialog_content_text);
        setCanceledOnTouchOutside(false);
    }

    public void setOkText(String s) {
        okButton.setText(s);
    }

    public void setCancelText(String s) {
        cancelButton.setText(s);
    }

    public void setOkCallback(android.view.View.OnClickListener onclicklistener) {
        okCallback = onclicklistener;
    }

    public void setCancelCallback(android.view.View.OnClickListener onclicklistener) {
        cancelCallback = onclicklistener;
    }

    public void setTitleText(String s) {
        titleBar.setVisibility(View.VISIBLE);
        titleText.setText(s);
    }

    /**
     * Writes the resource title into the custom title bar, not the window title, and makes the bar
     * visible.
     */
    @Override
    public void setTitle(int i) {
        titleBar.setVisibility(View.VISIBLE);
        titleText.setText(i);
    }

    public void setContentText(String s) {
        contentText.setText(s);
    }

    /**
     * With flag true, the spinner shows, the buttons hide and the content is centred, and s
     * replaces the content text unless it is null. With flag false, the button bar and top-left
     * alignment come back, and the text is left as it is.
     */
    public void setLoading(boolean flag, String s) {
        if (loadingView == null)
            return;
        if (flag) {
            loadingView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            rootView.setGravity(Gravity.CENTER);
            if (s != null)
                setContentText(s);
        } else {
            loadingView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            rootView.setGravity(Gravity.TOP | Gravity.LEFT);
        }
    }
}
