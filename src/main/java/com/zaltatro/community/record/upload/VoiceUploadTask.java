/*
 * Uploads, through UploadTask.execute, the local file that CommonUtils.getMp3Path gives for a
 * voice hash. It sends the hash as Content-MD5 and posts to the voice URL from UrlPreferences.
 */
package com.zaltatro.community.record.upload;

import android.text.TextUtils;

import net.http.client.entity.body.FileBody;
import net.http.client.entity.body.HttpRequest;

import com.zaltatro.community.db.entity.User;
import com.zaltatro.community.preferences.UrlPreferences;
import com.zaltatro.community.util.CommonUtils;
import com.zaltatro.framework.component.log.VoiceLog;

import java.io.File;
import java.util.Hashtable;

public class VoiceUploadTask extends UploadTask {

	private String voiceHash;
	private User user;

	public VoiceUploadTask(String md5, User user) {
		super();
		this.user = user;
		this.voiceHash = md5;
	}

	@Override
	public Hashtable addHeaders(Hashtable h) {
		// An empty or null hash omits the Content-MD5 header instead of putting a null value into
		// the table, which Hashtable would reject.
		if (!TextUtils.isEmpty(voiceHash)) {
			h.put("Content-MD5", voiceHash);
			VoiceLog.logDebugWithTag("333", "VoiceHash=" + voiceHash);
		}
		return h;
	}

	@Override
	public HttpRequest buildEntity() {
		File join = new File(CommonUtils.getMp3Path(voiceHash));
		FileBody entity = null;
		// Returns null when the file is missing or is a directory.
		if (join.exists() && join.isFile()) {
			entity = new FileBody(join, "application/octet-stream");
		}
		return entity;
	}

	@Override
	public String getUrl() {
		return UrlPreferences.getPreferences().getVoiceUrl();
	}

}
