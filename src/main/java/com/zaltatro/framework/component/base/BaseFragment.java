/*
 * Once its activity exists, caches the host activity and root view and creates a
 * FragmentMessageHandler that feeds onMessage. sendMessage and sendEmptyMessage need that handler,
 * so they only work from onActivityCreated on. Both toast methods reuse a single Toast per
 * fragment, which FragmentToastRunnable shares.
 */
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

    /**
     * Package-private so that FragmentToastRunnable can create and reuse it; whichever showToast
     * runs first creates it.
     */
    Toast toast;

    private boolean trackPage = true;

    /**
     * fragment的index参数
     */
    public void setIndexArgument(int index) {
        // Replaces any existing arguments with a new Bundle holding only the "index" int.
        Bundle args = new Bundle();
        args.putInt("index", index);
        setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = getView();
        activity = getActivity();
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
     * Posts the work to the UI thread, so it can be called from a worker thread; does nothing if
     * the fragment is not attached.
     */
    public void showToast(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(
                    new FragmentToastRunnable(this, msg));
        }
    }

    /**
     * Unlike the String version, this runs directly on the calling thread instead of posting to
     * the UI thread.
     */
    public void showToast(int stringResId) {
        if (getActivity() == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(getActivity(), "",
                    Toast.LENGTH_SHORT);
        }
        toast.setText(stringResId);
        toast.show();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (trackPage) {
            AppUtils.applyPushTransition(this.getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
