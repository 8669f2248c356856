/*
 * Posted to a row's progress bar by DownloadTask when a download fails, so it runs on the UI
 * thread: it hides the bar, clears the item's selection and shows a short toast through the
 * adapter's application context.
 */
package com.zaltatro.community.record.ui;

import android.view.View;
import android.widget.Toast;

class DownloadErrorTask implements Runnable {

    final DownloadTask task;
    private final BackPicAdapter.ViewHolder holder;
    private final MaterialListParser.MaterialItem item;

    DownloadErrorTask(DownloadTask task, BackPicAdapter.ViewHolder holder, MaterialListParser.MaterialItem item) {

        this.task = task;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void run() {
        holder.progressBar.setVisibility(View.GONE);
        item.setSelected(false);
        Toast.makeText(task.clickListener.adapter.context.getApplicationContext(), "下载素材异常，请重试", 0).show();
    }
}
