package com.zaltatro.framework.component.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.community.util.AppUtils;

public class BaseFragment extends Fragment {
    public Activity activity;

    protected View rootView;

    public Handler handler;

    Toast toast;

    private boolean trackPage = true;

    /**
     * fragment的index参数
     */
    public void setIndexArgument(int index) {
        // Replaces any earlier arguments with a new Bundle that holds only the index.
        Bundle args = new Bundle();
        args.putInt("index", index);
        b(args);
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
        rootView = l();
        activity = d();
        // The handler exists only from here on. sendMessage or sendEmptyMessage called earlier
        // fails on a null handler.
        handler = new FragmentMessageHandler(this);

    }

    protected void onMessage(final Message msg) {
    }

    protected void sendMessage(final android.os.Message msg) {
        handler.sendMessage(msg);
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * This variant posts to the UI thread, so it may be called from any thread. The resource-id
     * variant touches the toast directly and must run on the UI thread.
     */
    public void showToast(final String msg) {
        if (d() != null) {
            d().runOnUiThread(
                    new FragmentToastRunnable(this, msg));
        }
    }

    /**
     * Both variants share the toast field, so each replaces the text of the same toast.
     */
    public void showToast(int stringResId) {
        if (d() == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(d(), "",
                    Toast.LENGTH_SHORT);
        }
        toast.setText(stringResId);
        toast.show();
    }

    @Override
    public void a(Intent intent) {
        super.a(intent);
        if (trackPage) {
            AppUtils.applyPushTransition(this.d());
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public void b_() {
        super.b_();
    }

    @Override
    public void o() {
        super.o();
    }

}
