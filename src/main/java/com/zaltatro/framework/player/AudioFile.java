package com.zaltatro.framework.player;

import com.zaltatro.community.preferences.UrlPreferences;

/**
 * A voice to play, named by its path: the voice's hash, under which the server keeps it at
 * voice_url/&lt;hash&gt; and the player caches it.
 */
public class AudioFile {

	private String path;

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Voices have no id of their own: 0.
	 */
	public long getId() {
		return 0;
	}

	public String getHash() {
		return path;
	}

	public String getUrl() {
		return path == null ? null : UrlPreferences.getPreferences().getVoiceUrl() + "/" + path;
	}

	public String getFileName() {
		return path + ".mp3";
	}

	/**
	 * 0: the size is not known before the download.
	 */
	public long getSize() {
		return 0;
	}
}
