/*
 * Lists downloadable materials as thumbnail rows and runs their zip download. getView binds each
 * MaterialItem to a recycled row. It tags the progress bar with typeDir plus the zip name and the
 * thumbnail with its URL plus the position, so later callbacks can find the row again in the last
 * list parent seen. A tap on a thumbnail goes to MaterialClickListener, whose DownloadTask calls
 * downloadFile on a worker thread. On success UnzipCallback hands the file to ResourceFileCopier,
 * broadcasts the material name and hides the bar, while ImageLoadListener fills in thumbnails as
 * ImageLoader delivers them.
 */
package com.zaltatro.community.record.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zaltatro.community.R;
import com.zaltatro.community.app.CommunityApplication;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.ImageLoader;
import com.zaltatro.community.util.Md5Digest;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.community.voicecenter.resources.ResourceFileCopier;
import com.zaltatro.framework.component.log.VoiceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class BackPicAdapter extends BaseAdapter {

    /**
     * Raw list of MaterialListParser.MaterialItem, created lazily by getItems; getView and the
     * click path cast its entries by position.
     */
    private List items;
    /**
     * Package-visible so the click, error and callback tasks can send broadcasts, show toasts and
     * finish the host when it is an Activity.
     */
    Context context;
    /**
     * Set by downloadFile from the response header; a value of zero or less aborts that download
     * before the output file is opened.
     */
    private int contentLength;
    /**
     * Bytes written so far by the current downloadFile call, reset to zero before each copy loop.
     */
    private int downloaded;
    /**
     * Created only by the Context constructor; finalize releases it.
     */
    private ImageLoader imageLoader;
    
    private Bitmap bitmap = null;
    private int[] screenSize = null;
    
    /**
     * Parent from the latest getView call; UnzipCallback searches it for the progress bar, so a
     * getView call is expected before any download completes.
     */
    private ViewGroup listParent;
    
    public BackPicAdapter() {
        
    }

    public BackPicAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader();
    }

    /**
     * Creates the list on first use, so getCount and getView see an empty list rather than null
     * before any items are added.
     */
    public List getItems() {
        if(items == null) {
            items = new ArrayList();
        }
        return items;
    }

    @Override
    public void finalize() {
        imageLoader.release();
    }

    @Override
    public int getCount() {
        VoiceLog.logDebug("backPic getCount:" + getItems().size());
        return getItems().size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the MaterialItem; code that needs the item reads
        // getItems().get(position).
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Per-row view cache stored as the row's tag; its progress bar is also reached from the click,
     * error and unzip tasks.
     */
    static class ViewHolder {

        ImageView thumbnail;
        ProgressBar progressBar;

        ViewHolder() {
        }
    }

    /**
     * Runs on the download thread after downloadFile has written the zip, receiving typeDir plus
     * the zip name as url.
     */
    public class UnzipCallback implements BackPicAdapter.DownloadCallback {

        @Override
        public void onDownloadComplete(String url, MaterialListParser.MaterialItem item) {
            ResourceFileCopier resCopier = new ResourceFileCopier(CommunityApplication.getInstance());
            String dir = StoragePaths.typeDir;
            // Nothing is broadcast unless copyFile reports success; the selection is cleared and
            // the bar hidden either way.
            boolean rs = resCopier.copyFile(url, dir);
            if(rs) {
                // For a url ending in /talk.zip, zipName becomes talk.zip, then talk once the .zip
                // suffix is cut; a name with no .zip makes indexOf return -1 and substring throw,
                // which DownloadTask turns into its error path.
                String zipName = url.substring(url.lastIndexOf("/") + 1, url.length());
                String resPath = dir + zipName;
                resPath = resPath.substring(0, resPath.indexOf(".zip"));
                zipName = zipName.substring(0, zipName.indexOf(".zip"));
                // RecordFragmentActivity registers for this action; the extra carries the bare
                // material name, not a full path.
                Intent intentBroadcast = new Intent("com.zaltatro.community.material_down_and_unzip_finish");
                intentBroadcast.putExtra("material_unzip_path", zipName);
                context.sendBroadcast(intentBroadcast);
                // Closing the host after a successful download matches the already-unpacked branch
                // in MaterialClickListener.
                if(context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
            // The tag is typeDir + zip name, set in getView. It matches url because the
            // download path is typeDir. Hiding is posted because the view belongs to the UI
            // thread.
            ProgressBar progressBar = (ProgressBar) listParent.findViewWithTag(url);
            // Cleared so that a later rebind in getView shows this row's bar as invisible.
            item.setSelected(false);
            if (progressBar != null) {
                progressBar.post(new HideProgressTask(this, progressBar));
            }
        }
    }

    /**
     * downloadFile calls this only after the whole body is written and both streams are closed,
     * and never when the download throws.
     */
    public static interface DownloadCallback {

        public abstract void onDownloadComplete(String url, MaterialListParser.MaterialItem material);
    }

    /**
     * Blocks the calling thread while streaming url into downloadPath plus zipName; DownloadTask
     * calls it from its own thread.
     */
    public void downloadFile(String url, String downloadPath, String zipName,
            DownloadCallback downloadCallback, MaterialListParser.MaterialItem material) throws IOException {
        String targetPath = (new StringBuilder(String.valueOf(downloadPath))).append(zipName).toString();
        // A zipName that would resolve outside downloadPath, such as one containing ../, is
        // rejected before any connection is opened.
        if (!isInsideDir(downloadPath, targetPath)) {
            throw new IOException("Invalid file name: " + zipName);
        }
        URLConnection urlConnection = (new URL(url)).openConnection();
        urlConnection.connect();
        InputStream is = urlConnection.getInputStream();
        FileOutputStream fos = null;
        try {
            contentLength = urlConnection.getContentLength();
            // A missing or zero Content-Length throws before the output file is created.
            if (contentLength <= 0) {
                throw new RuntimeException("\u65E0\u6CD5\u83B7\u77E5\u6587\u4EF6\u5927\u5C0F ");
            }
            if (is == null) {
                throw new RuntimeException("\u65E0\u6CD5\u83B7\u53D6\u6587\u4EF6");
            }
            // Any earlier file with the same name is overwritten.
            fos = new FileOutputStream(targetPath);
            byte[] buf = new byte[1024];
            int ch = -1;
            downloaded = 0;
            // Copies in 1024-byte chunks until read returns -1, adding each chunk's size to
            // downloaded.
            do {
                if ((ch = is.read(buf)) == -1) {
                    break;
                }
                fos.write(buf, 0, ch);
                downloaded += ch;
            } while (true);
        } finally {
            // The nested finally closes the input stream even if closing the output stream throws.
            try {
                if (fos != null) {
                    fos.close();
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
        // The callback receives the path of the written file, not the remote url.
        downloadCallback.onDownloadComplete(downloadPath + zipName, material);
    }
    
    @Override
    public View getView(final int position, View itemView, final ViewGroup parent) {
        // Binds one row, reusing the holder stored on itemView when a recycled view is passed in.
        ViewHolder clientVh;
        listParent = parent;
        final MaterialListParser.MaterialItem materialItem = (MaterialListParser.MaterialItem)getItems().get(position);
        if (itemView == null) {
            clientVh = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.material_view, null);
            clientVh.thumbnail = (ImageView)itemView.findViewById(R.id.ivMaterialView);
            clientVh.progressBar = (ProgressBar)itemView.findViewById(R.id.pbZipDown); 
            itemView.setTag(clientVh);
        } else {
            clientVh = (ViewHolder)itemView.getTag();
        }
        // Retagged on every bind, including reuse, so a recycled bar no longer answers to the
        // previous item's path.
        clientVh.progressBar.setTag(StoragePaths.typeDir + ((MaterialListParser.MaterialItem)getItems().get(position)).getZipName());
        // A new listener per bind ties the tap to this row's holder, item and position.
        clientVh.thumbnail.setOnClickListener(new MaterialClickListener(this, clientVh, materialItem, position));
        // Visibility follows the item's selected flag, so a row rebound while its download runs
        // keeps showing the bar.
        if(materialItem.isSelected()) {
            clientVh.progressBar.setVisibility(View.VISIBLE);
        } else {
            clientVh.progressBar.setVisibility(View.INVISIBLE);
        }
        
        screenSize = AppUtils.getScreenSize(context);
        
        // For a 1080-pixel wide screen, width is 1080 * 0.4375 = 472.5, truncated to 472, and
        // height is 472 * 2 / 3 = 314.
        int width = (int)(screenSize[0] * 0.4375);
        int height = width * 2 / 3;
        clientVh.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        clientVh.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        String url = ((MaterialListParser.MaterialItem)getItems().get(position)).getThumbnailUrl();
        // Appending the position gives two rows that share a thumbnail URL distinct keys.
        final String key = url + position;
        String filePath = buildFilePath(url);
        // ImageLoadListener finds the target by this tag; once the row is rebound to another key,
        // a late load for the old key finds no view and is dropped.
        clientVh.thumbnail.setTag(key);
        bitmap = imageLoader.loadBitmap(context, key, url, filePath, new ImageLoadListener(this, parent));
        // With a null result the default background stays until ImageLoadListener sets the loaded
        // bitmap.
        if(bitmap != null) {
            clientVh.thumbnail.setImageBitmap(bitmap);
        } else {
            clientVh.thumbnail.setImageResource(R.drawable.backpic_default_bg);
        }
        return itemView;
    }
    
    /**
     * Canonical paths resolve .. segments and symbolic links first; the trailing separator keeps a
     * directory /data/type from matching /data/typeX/file.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String base = new File(String.valueOf(dir)).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
    
    /**
     * Cache file is backPicDir plus the MD5 hex of the URL. An empty or null URL gives null.
     */
    public static String buildFilePath(String url) {
        return TextUtils.isEmpty(url) ? null : StoragePaths.backPicDir
                + new Md5Digest().hexDigest(url);
    }
    
}
