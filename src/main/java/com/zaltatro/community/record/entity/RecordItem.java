/*
 * A mutable, serializable bean for one recording item. Each private field is reached only through
 * a getter and setter pair that stores or returns the value as given, with no checks, copies or
 * defaults beyond Java's zero and null.
 */
package com.zaltatro.community.record.entity;

import android.view.View;

import java.io.Serializable;
import java.util.List;

public class RecordItem implements Serializable {
	
	private String title;
	private String filePath;
	private int duration;
	private int size;
	private int position;
	private int status;
	/**
	 * This is a raw List, so nothing checks the element type. The setter keeps the caller's list
	 * itself, so later changes to that list show here.
	 */
	private List tags;
	private String description;
	private View view;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List getTags() {
		return tags;
	}
	public void setTags(List tags) {
		this.tags = tags;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
}
