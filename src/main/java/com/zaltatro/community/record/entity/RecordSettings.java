/*
 * A mutable, serializable holder for recording settings such as audio rates, duration limits,
 * output location and size. Each field has a getter and setter that store values as given, so no
 * range, unit or consistency rule is enforced here.
 */
package com.zaltatro.community.record.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordSettings implements Serializable {

	/**
	 * These five are static but not final, so any code may reassign them and the change is seen
	 * everywhere. Nothing in this class compares format or any other field with them.
	 */
	public static int TYPE_ONE = 1;
	public static int TYPE_TWO = 2;
	public static int TYPE_THREE = 3;
	public static int TYPE_FOUR = 4;
	public static int TYPE_FIVE = 5;
	private int bitRate;
	private int channels;
	private int sampleRate;
	private int quality;
	private String outputPath;
	/**
	 * The setters do not compare maxDuration with minDuration, so a minimum above the maximum is
	 * stored without complaint.
	 */
	private int maxDuration;
	private int minDuration;
	private int volume;
	private String name;
	private int format;
	/**
	 * This raw ArrayList is kept by reference: getMarkers returns this same list, so changes made
	 * through it alter this object.
	 */
	private ArrayList markers;
	private int width;
	private int height;

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	public int getMinDuration() {
		return minDuration;
	}

	public void setMinDuration(int minDuration) {
		this.minDuration = minDuration;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public ArrayList getMarkers() {
		return markers;
	}

	public void setMarkers(ArrayList markers) {
		this.markers = markers;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
