package com.zaltatro.download.manager;

public class DownloadTask {
	private String key;
	private String url;
	private String fileName;
	private String savePath;
	private long   size;
	private int    priority=0;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	
	/**
	 * The hash uses priority alone, so all tasks with the same priority share one bucket.
	 */
	public int hashCode() {
		return priority;
	}
	
	/**
	 * Equal when the other task's key is non-null and matches this key ignoring case: "A.mp3"
	 * equals "a.mp3". Any other type falls back to identity.
	 */
	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj instanceof DownloadTask) {
			String key = ((DownloadTask) obj).getKey();
			ret = (key!=null)&&key.equalsIgnoreCase(this.key);
		} else {
			ret = super.equals(obj);
		}
		return ret;
	}
	
}
