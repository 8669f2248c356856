/*
 * Handles a tap on a material thumbnail and starts the row state that other tasks later finish. It
 * shows the row's progress bar and sets the item's selected flag, which getView uses on rebind and
 * which UnzipCallback or DownloadErrorTask later clear. Both success paths broadcast the material
 * name without .zip and close the host when it is an Activity.
 */
package com.zaltatro.community.record.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.community.util.StoragePaths;

import java.io.File;

/**
 * If the material is already unpacked under typeDir, it is used straight away. Otherwise the
 * zip is downloaded on a new thread.
 */
class MaterialClickListener implements View.OnClickListener {

    final BackPicAdapter adapter;
    private final BackPicAdapter.ViewHolder holder;
    private final MaterialListParser.MaterialItem item;
    private final int position;

    MaterialClickListener(BackPicAdapter adapter, BackPicAdapter.ViewHolder holder, MaterialListParser.MaterialItem item, int position) {

        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            holder.progressBar.setVisibility(View.VISIBLE);
            // Set before any path is built, so a rebind during the download keeps the bar visible.
            item.setSelected(true);
            String downloadPath = StoragePaths.typeDir;
            // For zip name talk.zip this gives typeDir plus talk, the folder whose presence counts
            // as already unpacked.
            String unzipPath = new StringBuilder(String.valueOf(downloadPath))
                    .append(((MaterialListParser.MaterialItem)adapter.getItems().get(position)).getZipName())
                    .toString();
            unzipPath = unzipPath
                    .substring(0, unzipPath.indexOf(".zip"));
            // File.exists is the only test, so any file or folder at that path counts.
            if(new File(unzipPath).exists()) {
                Intent intentBroadcast = new Intent("com.zaltatro.community.material_down_and_unzip_finish");
                String zipName = ((MaterialListParser.MaterialItem)adapter.getItems().get(position)).getZipName();
                intentBroadcast.putExtra("material_unzip_path", zipName.substring(0, zipName.indexOf(".zip")));
                adapter.context.sendBroadcast(intentBroadcast);
                holder.progressBar.setVisibility(View.INVISIBLE);
                if(adapter.context instanceof Activity) {
                    ((Activity)adapter.context).finish();
                }
            } else {                
                ((MaterialListParser.MaterialItem)adapter.getItems().get(position)).getThumbnailUrl();
                String zipUrl = ((MaterialListParser.MaterialItem)adapter.getItems().get(position)).getZipUrl();
                String path = StoragePaths.typeDir;
                // downloadFile blocks on the network, so it gets its own thread.
                new Thread(new DownloadTask(this, position, zipUrl, path, item, holder)).start();
            }
        } catch(Exception e) {
            // Failures here happen on the UI thread, such as a zip name without .zip making
            // substring throw; the row is reset the same way DownloadErrorTask does it.
            e.printStackTrace();
            holder.progressBar.setVisibility(View.GONE);
            item.setSelected(false);
            Toast.makeText(adapter.context.getApplicationContext(), "下载素材异常，请重试", 0).show();
        }
    }
}
