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
	 * The hash uses the key ignoring case, so tasks that are equal share one bucket.
	 */
	public int hashCode() {
		int h = 0;
		if (key != null) {
			for (int i = 0; i < key.length(); i++) {
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
			}
		}
		return h;
	}
	
	/**
	 * Equal when it is this task, or when the other task's key is non-null and matches this key ignoring case: "A.mp3"
	 * equals "a.mp3". Any other type falls back to identity.
	 */
	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj instanceof DownloadTask) {
			String key = ((DownloadTask) obj).getKey();
			ret = (obj == this) || (key!=null)&&key.equalsIgnoreCase(this.key);
		} else {
			ret = super.equals(obj);
		}
		return ret;
	}
	
}
