/*
 * Base class for dialogs with a title and OK/cancel buttons. When a subclass sets its content
 * view, onContentChanged looks up the required title, dividers and buttons, throws if any is
 * missing, and wires the two buttons to listeners built in the constructor. A click goes through
 * OkClickListener or CancelClickListener, which use the package fields callback and extras and the
 * protected okCallback or cancelCallback, then dismiss the dialog. Subclasses call setContentView
 * after this constructor has run, so both listeners already exist when they are attached.
 */
package com.zaltatro.community.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.community.R;

public class ButtonDialog extends PopDialog {
    /**
     * Receives the extras bundle after onDataCollect has had a chance to fill it, and is invoked
     * only when callback is non-null.
     */
    public interface DialogCallback {

        public abstract void onCancel(Bundle bundle);

        public abstract void onConfirm(Bundle bundle);
    }

    private View bottomDivider;
    private View buttonDivider;
    DialogCallback callback;
    private View.OnClickListener cancelClickListener;
    protected View.OnClickListener cancelCallback;
    protected Button cancelButton;
    Bundle extras;
    private View.OnClickListener okClickListener;
    protected View.OnClickListener okCallback;
    protected Button okButton;
    protected TextView titleText;

    /**
     * Both listeners are created here, before a subclass constructor calls setContentView, so
     * onContentChanged never attaches a null listener.
     */
    public ButtonDialog(Activity activity) {
        super(activity);
        cancelClickListener = new CancelClickListener(this);
        cancelCallback = null;
        okCallback = null;
        okClickListener = new OkClickListener(this);
    }

    /**
     * Hook run just before onConfirm or onCancel with the same extras bundle, so a subclass can
     * write its input into it. It is empty by default.
     */
    protected void onDataCollect(Bundle bundle) {}

    /**
     * Dialog calls this whenever its content view is set, so each setContentView call looks the
     * views up again and reattaches both listeners.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        titleText = (TextView) findViewById(R.id.common_dialog_title_text);
        if (titleText == null)
            throw new RuntimeException(
                    "Your content must have a TextView whose id attribute is 'R.id.common_dialog_title_text'");
        bottomDivider = findViewById(R.id.common_dialog_bottom_divider_line);
        if (bottomDivider == null)
            throw new RuntimeException(
                    "Your content must have a ImageButton whose id attribute is 'R.id.common_dialog_bottom_divider_line'");
        buttonDivider = findViewById(R.id.common_dialog_button_divider_line);
        if (buttonDivider == null)
            throw new RuntimeException(
                    "Your content must have a ImageButton whose id attribute is 'R.id.common_dialog_button_divider_line'");
        okButton = (Button) findViewById(R.id.common_dialog_btn_ok);
        if (okButton == null)
            throw new RuntimeException(
                    "Your content must have a ImageButton whose id attribute is 'R.id.common_dialog_btn_ok'");
        cancelButton = (Button) findViewById(R.id.common_dialog_btn_cancel);
        if (cancelButton == null)
            throw new RuntimeException(
                    "Your content must have a ImageButton whose id attribute is 'R.id.common_dialog_btn_cancel'");
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    /**
     * OkClickListener calls this before any callback and before dismissing. It is empty by
     * default.
     */
    protected void onOkClick(View view) {}
}
