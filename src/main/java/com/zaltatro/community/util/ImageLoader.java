package com.zaltatro.community.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.text.TextUtils;

import com.zaltatro.framework.component.log.VoiceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步图片加载: a bitmap is looked up in the memory cache (shared by every loader), then in its
 * local file (the disk cache), and only then downloaded from its url into that file. The result
 * reaches the caller's callback on the main thread under the caller's key.
 */
public class ImageLoader {

	public interface ImageLoadCallback {
		void onImageLoaded(Bitmap bitmap, String key);
	}

	/**
	 * Keyed by the local file path and the asked size; an eighth of the heap, counted in bytes.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * Pending loads by the caller's key; a key asked for again takes the newest callback.
	 */
	final Map<String, ImageLoadCallback> callbacks = Collections
			.synchronizedMap(new HashMap<String, ImageLoadCallback>());

	final Handler handler = new ImageLoadHandler(this);

	/**
	 * Three threads and at most 30 waiting loads; past that the oldest waiting load is dropped.
	 */
	private final ThreadPoolExecutor executor;

	public ImageLoader() {
		executor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(30));
		// idle threads end after the second, so a loader nobody releases holds none
		executor.allowCoreThreadTimeOut(true);
		executor.setRejectedExecutionHandler(new RejectedTaskHandler(this));
	}

	public Bitmap loadBitmap(Context context, String key, String url, String filePath,
			ImageLoadCallback callback) {
		return loadBitmap(context, key, url, filePath, callback, -1, -1);
	}

	/**
	 * Returns the bitmap when it is in memory. Otherwise returns null and loads it from filePath,
	 * or from url into filePath, and hands it to the callback with key. A width or height of -1
	 * keeps the full size; otherwise the picture is decoded no smaller than width x height.
	 */
	public Bitmap loadBitmap(Context context, String key, String url, String filePath,
			ImageLoadCallback callback, int width, int height) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(filePath + "#" + width + "x" + height);
		if (bitmap != null) {
			return bitmap;
		}
		if (!executor.isShutdown()) {
			callbacks.put(key, callback);
			executor.execute(new LoadTask(this, key, url, filePath, width, height));
		}
		return null;
	}

	/**
	 * Downloads url into filePath on the calling thread and returns it decoded to the size, or
	 * null when it can't be had.
	 */
	public static Bitmap downloadImage(String url, String filePath, int width, int height) {
		if (!new File(filePath).exists() && !download(url, filePath)) {
			return null;
		}
		return decode(filePath, width, height);
	}

	/**
	 * Drops the waiting loads; a load already running still delivers.
	 */
	public void cancelAll() {
		executor.getQueue().clear();
		callbacks.clear();
	}

	public void release() {
		executor.shutdownNow();
		callbacks.clear();
		handler.removeCallbacksAndMessages(null);
	}

	static Bitmap decode(String filePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap != null) {
			memoryCache.put(filePath + "#" + width + "x" + height, bitmap);
		}
		return bitmap;
	}

	/**
	 * Writes to a temporary file first, so a broken download never stands as the cached picture.
	 */
	static boolean download(String url, String filePath) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		File file = new File(filePath);
		File temp = new File(filePath + ".tmp");
		HttpURLConnection connection = null;
		try {
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(file);
		} catch (IOException e) {
			VoiceLog.logDebugWithTag("111", "download " + url + " : " + e);
			temp.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	static class LoadTask implements Runnable {
		/**
		 * The caller's key, under which the callback waits.
		 */
		final String url;
		final ImageLoader owner;
		private final String sourceUrl;
		private final String filePath;
		private final int width;
		private final int height;

		LoadTask(ImageLoader owner, String key, String sourceUrl, String filePath, int width,
				int height) {
			this.owner = owner;
			this.url = key;
			this.sourceUrl = sourceUrl;
			this.filePath = filePath;
			this.width = width;
			this.height = height;
		}

		public void run() {
			if (!new File(filePath).exists() && !download(sourceUrl, filePath)) {
				owner.handler.post(new LoadFailureTask(this));
				return;
			}
			Message msg = owner.handler.obtainMessage();
			msg.obj = decode(filePath, width, height);
			Bundle data = new Bundle();
			data.putString("key", url);
			msg.setData(data);
			owner.handler.sendMessage(msg);
		}
	}
}
