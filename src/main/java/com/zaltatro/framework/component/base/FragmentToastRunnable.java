/*
 * Shows a text toast for a BaseFragment when run on the UI thread. It creates the fragment's
 * shared Toast on first use and reuses it afterwards, so repeated calls replace the text.
 */
package com.zaltatro.framework.component.base;

import android.widget.Toast;

class FragmentToastRunnable implements Runnable {

    final BaseFragment fragment;
    private final String text;

    FragmentToastRunnable(BaseFragment fragment, final String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        if (this.fragment.toast == null) {
            this.fragment.toast = Toast.makeText(this.fragment.getActivity(),
                    "", Toast.LENGTH_SHORT);
        }
        this.fragment.toast.setText(text);
        this.fragment.toast.show();
    }
}
