package com.zaltatro.framework.component.base;

import android.os.Handler;
import android.os.Message;

class FragmentMessageHandler extends Handler {

    final BaseFragment fragment;

    FragmentMessageHandler(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(final Message msg) {
        // Messages that arrive while isAdded() is false are dropped, not delivered to onMessage.
        if (fragment.isAdded()) {
            super.handleMessage(msg);
            this.fragment.onMessage(msg);
        }
    }
}
