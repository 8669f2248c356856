/*
 * Handles the streamed response for the like-animation package: headers fill the expected length,
 * MD5 and Etag on the shared LikeResourceDownloader, data chunks are appended to the file at its
 * localPath, and completion keeps that file only if its digest matches the header.
 */
package com.zaltatro.community.voicecenter.resources;

import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.Md5Calculator;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.framework.network.ApiClient;

import b.a.a.a.l;
import b.a.a.a.v;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载动画的回调函数
 */
class DownloadCallback implements ApiClient.ResponseListener {

	public DownloadCallback(LikeResourceDownloader outer) {
		super();
		this.outer = outer;
	}

	final LikeResourceDownloader outer;

	@Override
	public void onHeaders(v header) {
		l hl = header.c("Content-Length");
		try {
			outer.contentLength = Long.parseLong(hl.l());
		} catch (Exception e) {
		}
		l hm = header.c("Content-MD5");
		try {
			outer.contentMd5 = hm.l();
		} catch (Exception e) {
		}
		l he = header.c("Etag");
		try {
			outer.etag = he.l();
		} catch (Exception e) {
		}
		// Needs free storage of twice the advertised size, e.g. 5 MB free for a 2.5 MB package;
		// otherwise localPath is not set here.
		if (outer.contentLength * 2l <= AppUtils.getAvailableStorage(outer.context)) {
			outer.localPath = StoragePaths.getFacialZipPath(outer.context);
			FileUtils.createFile(outer.localPath, 1);
		}
	}

	@Override
	public void onData(byte[] data, int offset, int size, int percent) {
		try {
			// The stream is opened on the first chunk, creating missing parent directories and the
			// file, and reused for later chunks.
			if (outer.outputStream == null) {
				File temp = new File(outer.localPath);
				if (!temp.exists()) {
					File parent = temp.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}
					temp.createNewFile();
				}
				outer.outputStream = new FileOutputStream(temp);
			}
			outer.outputStream.write(data, offset, size);
		} catch (Exception e) {
			FileUtils.deleteRecursively(outer.localPath);
		}
	}

	@Override
	public void onComplete() {
		try {
			if (outer.outputStream != null) {
				outer.outputStream.close();
			}
		} catch (IOException e) {
		}
		outer.outputStream = null;
		if (outer.localPath == null) {
			return;
		}
		Md5Calculator md5Calculator = Md5Calculator.getInstance();
		String finalMD5 = md5Calculator.digestFile(new File(outer.localPath));
		// A missing Content-MD5 also deletes the file; a match stores the Etag, which the next
		// request sends as If-None-Match.
		if (outer.contentMd5 == null || !outer.contentMd5.equals(finalMD5)) {
			FileUtils.deleteRecursively(outer.localPath);
		} else {
			MessagePreferences.getPreferences().setFacialSourceVersion(outer.etag);
		}
	}
}
