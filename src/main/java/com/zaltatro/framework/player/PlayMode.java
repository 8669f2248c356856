/*
 * Four playback modes, each with an integer code from 0 to 3 and a Chinese label: repeat one, in
 * order, repeat all, random.
 */
package com.zaltatro.framework.player;

public enum PlayMode {
	
	REPEAT_SINGLE(0, "单曲循环"),
	SEQUENCE(1, "顺序播放"),
	REPEAT_ALL(2, "列表循环"),
	RANDOM(3, "随机播放");
	
	private PlayMode(int value, String label) {
		this.value = value;
		this.label = label;
	}

	private int value;
	private String label;
	
	/**
	 * Returns the integer code given at declaration, such as 3 for RANDOM.
	 */
	public int getValue() {
		return value;
	}
}
