package com.zaltatro.download;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

/**
 * Fetches one URL to a file over HTTP. A file already partly there is resumed from its size with a
 * Range request. The task row is kept through the operator, and every state change goes to the
 * event listener and then to the callback.
 */
public class DownloadJob {

	public static final int STATE_WAITING = 1;
	/** Connected; the file size is known when the server sent it. */
	public static final int STATE_STARTED = 2;
	/** More bytes arrived; reported at each whole percent. */
	public static final int STATE_DOWNLOADING = 3;
	/** Cancelled. */
	public static final int STATE_STOPPED = 4;
	public static final int STATE_FINISHED = 5;

	/** The file could not be written, or the server answered with another error. */
	public static final int ERROR_IO = 11;
	public static final int ERROR_TIMEOUT = 12;
	public static final int ERROR_NETWORK = 13;
	public static final int ERROR_FILE_NOT_FOUND = 14;

	private static final int TIMEOUT = 20 * 1000;

	private final String url;
	private final String savePath;
	private final String fileName;
	private final long size;
	private final String key;
	private DownloadOperator operator;
	private DownloadCallback callback;
	private ProgressListener listener;
	private DownloadItem item;
	private volatile boolean cancelled = false;

	public DownloadJob(String url, String savePath, String fileName, long size, String key) {
		this.url = url;
		this.savePath = savePath;
		this.fileName = fileName;
		this.size = size;
		this.key = key;
	}

	public void setOperator(DownloadOperator operator) {
		this.operator = operator;
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	public void setEventListener(ProgressListener listener) {
		this.listener = listener;
	}

	public DownloadItem getItem() {
		return item;
	}

	/**
	 * Takes the task row with this key, or makes a new one.
	 */
	public void init() {
		List rows = operator.queryTasks("key = ? ", new String[] { key });
		boolean known = rows != null && rows.size() > 0;
		item = known ? (DownloadItem) rows.get(0) : new DownloadItem();
		item.setKey(key);
		item.setFilePath(savePath);
		item.setFileName(fileName);
		if (size > 0) {
			item.setFileSize(size);
		}
		item.setState(STATE_WAITING);
		if (known) {
			operator.updateTask(item);
		} else {
			item.setId(operator.insertTask(item));
		}
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Runs the download on the calling thread until it ends: finished, stopped or failed.
	 */
	public void start() {
		if (cancelled) {
			changeState(STATE_STOPPED);
			return;
		}
		File file = new File(savePath);
		long done = file.exists() ? file.length() : 0;
		if (item.getFileSize() > 0 && done >= item.getFileSize()) {
			item.setHaveRead(done);
			changeState(STATE_FINISHED);
			return;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				fail(ERROR_FILE_NOT_FOUND, "HTTP " + code);
				return;
			} else if (code == 416) {
				// nothing left after the bytes already saved
				item.setHaveRead(done);
				changeState(STATE_FINISHED);
				return;
			} else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				fail(ERROR_IO, "HTTP " + code);
				return;
			}
			if (code == HttpURLConnection.HTTP_OK) {
				// the server sent the whole file
				done = 0;
			}
			int length = conn.getContentLength();
			if (length >= 0) {
				item.setFileSize(done + length);
			}
			item.setMimeType(conn.getContentType());
			try {
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				out = new RandomAccessFile(file, "rw");
				out.setLength(done);
				out.seek(done);
			} catch (IOException e) {
				fail(ERROR_IO, e.toString());
				return;
			}
			item.setHaveRead(done);
			changeState(STATE_STARTED);

			in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int percent = -1;
			int n;
			while (!cancelled && (n = in.read(buffer)) != -1) {
				try {
					out.write(buffer, 0, n);
				} catch (IOException e) {
					fail(ERROR_IO, e.toString());
					return;
				}
				done += n;
				item.setHaveRead(done);
				long total = item.getFileSize();
				int now = total <= 0 ? -1 : (int) (100 * done / total);
				if (now == -1 || now != percent) {
					percent = now;
					changeState(STATE_DOWNLOADING);
				}
			}
			if (cancelled) {
				changeState(STATE_STOPPED);
			} else {
				if (item.getFileSize() <= 0) {
					item.setFileSize(done);
				}
				changeState(STATE_FINISHED);
			}
		} catch (SocketTimeoutException e) {
			fail(ERROR_TIMEOUT, e.toString());
		} catch (IOException e) {
			fail(ERROR_NETWORK, e.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void changeState(int state) {
		if (DownloadSettings.isDebug()) {
			Log.d("DownloadJob", key + " state " + state + " " + item.getHaveRead() + "/" + item.getFileSize());
		}
		item.setState(state);
		operator.updateTask(item);
		if (listener != null) {
			listener.onStateChanged(item, state);
		}
		if (callback != null) {
			callback.onStateChanged(item, state);
		}
	}

	/**
	 * The row keeps the bytes saved so far, so a later job resumes from there.
	 */
	private void fail(int errorCode, String reason) {
		if (DownloadSettings.isDebug()) {
			Log.d("DownloadJob", key + " error " + errorCode + " " + reason);
		}
		item.setState(STATE_STOPPED);
		operator.updateTask(item);
		if (listener != null) {
			listener.onError(item, errorCode);
		}
		if (callback != null) {
			callback.onError(item, errorCode);
		}
	}
}
