/*
 * Hides a progress bar on the UI thread; UnzipCallback posts it from the download thread once a
 * download has been handled.
 */
package com.zaltatro.community.record.ui;

import android.view.View;
import android.widget.ProgressBar;

class HideProgressTask implements Runnable {

    final BackPicAdapter.UnzipCallback callback;
    private final ProgressBar progressBar;

    HideProgressTask(BackPicAdapter.UnzipCallback callback1, ProgressBar progressbar) {
        callback = callback1;
        progressBar = progressbar;
    }

    @Override
    public void run() {
        progressBar.setVisibility(View.INVISIBLE);
    }
}
