/*
 * Performs one material download off the UI thread. MaterialClickListener starts it on a new
 * Thread, and it calls the adapter's downloadFile with a fresh UnzipCallback. Any exception from
 * the download or from the callback is reported by posting DownloadErrorTask to the row's progress
 * bar.
 */
package com.zaltatro.community.record.ui;

class DownloadTask implements Runnable {

    final MaterialClickListener clickListener;
    private final int position;
    private final String url;
    private final String targetDir;
    private final MaterialListParser.MaterialItem item;
    private final BackPicAdapter.ViewHolder holder;

    DownloadTask(MaterialClickListener listener, int position, String url, String targetDir, MaterialListParser.MaterialItem item, BackPicAdapter.ViewHolder holder) {

        this.clickListener = listener;
        this.position = position;
        this.url = url;
        this.targetDir = targetDir;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            BackPicAdapter.UnzipCallback callback = clickListener.adapter.new UnzipCallback();
            // The zip name is read from the adapter's list at this position when the thread runs,
            // not from the item captured at click time.
            String zipName = ((MaterialListParser.MaterialItem)clickListener.adapter.getItems().get(position)).getZipName();
            clickListener.adapter.downloadFile(url, targetDir, zipName, callback, item);
        } catch(Exception e) {
            e.printStackTrace();
            holder.progressBar.post(new DownloadErrorTask(this, holder, item));
        }
    }
}
