/*
 * Holds one resource entry's type string, which must parse as an integer for sorting, and its MD5
 * string.
 */
package com.zaltatro.community.voicecenter.resources;

/**
 * <p>
 * 资源文件信息类
 * </p>
 */
public class ResourceInfo {

	private String md5;
	private String type;

	

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
