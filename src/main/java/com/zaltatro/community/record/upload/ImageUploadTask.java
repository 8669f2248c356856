/*
 * Uploads the local file named by an image hash through UploadTask.execute. It sends the hash as
 * Content-MD5 and the file as an octet-stream body to the image URL from UrlPreferences.
 */
package com.zaltatro.community.record.upload;

import net.http.client.entity.body.FileBody;
import net.http.client.entity.body.HttpRequest;

import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.framework.component.log.VoiceLog;

import java.io.File;
import java.util.Hashtable;

public class ImageUploadTask extends UploadTask {

	private String imageHash;
	private User user;

	public ImageUploadTask(String md5, User user) {
		super();
		this.user = user;
		this.imageHash = md5;
	}
	@Override
	public Hashtable addHeaders(Hashtable h) {
		// imageHash must be non-null, since Hashtable rejects null values; VoiceUploadTask instead
		// skips this header for an empty hash.
		h.put("Content-MD5", imageHash);
		VoiceLog.logDebugWithTag("333", "imageHash="+imageHash);
		return h;
	}

	@Override
	public HttpRequest buildEntity() {
		File join = new File(CommonUtils.getTrendPath(imageHash));
		FileBody entity = null;
		// Returns null when the path is missing or is a directory.
		if (join.exists() && join.isFile()) {
			entity = new FileBody(join,
					"application/octet-stream");
		}
		return entity;
	}

	@Override
	public String getUrl() {
		return UrlPreferences.getPreferences().getImageUrl();
	}

}
