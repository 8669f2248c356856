package com.zaltatro.download;

/**
 * One download task as its row in the task store keeps it (key, file, sizes, state).
 */
public class DownloadItem {

	private long id;
	private String key;
	/**
	 * Where the file is saved.
	 */
	private String filePath;
	private String fileName;
	/**
	 * The whole file's size in bytes, 0 while unknown.
	 */
	private long fileSize;
	/**
	 * The bytes downloaded so far.
	 */
	private long haveRead;
	private String mimeType;
	/**
	 * The last state, one of DownloadJob's STATE_ codes.
	 */
	private int state;
	private int classId;
	private int priority;
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	private String ext5;

	public void setId(long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getHaveRead() {
		return haveRead;
	}

	public void setHaveRead(long haveRead) {
		this.haveRead = haveRead;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getExt5() {
		return ext5;
	}

	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}
}
