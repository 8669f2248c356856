/*
 * Base activity for the screens. It removes the window title and holds a handler that passes
 * messages to onMessage. It reuses one Toast. It also calls methods c, b and a of com.umeng.a.a_2
 * from onCreate, onResume and onPause.
 */
package com.zaltatro.framework.component.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public abstract class BaseFragmentActivity extends FragmentActivity {
    private Toast toast;
    /**
     * Built during field initialization, so it binds to the looper of the thread constructing the
     * activity; subclasses override onMessage to receive its messages.
     */
    public Handler handler = new ActivityMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content is set, so subclasses call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        com.umeng.a.a_2.c(this);
    }

    protected void onMessage(android.os.Message msg) {
    }

    protected void sendMessage(final android.os.Message msg) {
        handler.sendMessage(msg);
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Uses the application context and one shared Toast, so a new message replaces the text of the
     * same toast instead of queuing another.
     */
    public void showToast(final String message) {
        if (toast == null) {
            toast = Toast.makeText(
                    this.getApplicationContext(),
                    "", Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.a.a_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.a_2.a(this);
    }

    /**
     * 手动开启、关闭输入法.
     */
    public void toggleSoftInput2() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                0);
    }
}
