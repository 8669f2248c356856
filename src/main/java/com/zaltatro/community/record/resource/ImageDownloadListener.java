/*
 * Handles the streamed response of an ImageDownloader request by writing into that downloader's
 * shared fields. onHeaders records the hash and tag and prepares the target path, and onData
 * appends each chunk to a file stream that it opens on first use. onComplete closes the stream and
 * keeps the file only if its MD5 matches the header, so onData depends on onHeaders having set
 * filePath first.
 */
package com.zaltatro.community.record.resource;

import b.a.a.a.l;
import b.a.a.a.v;

import com.zaltatro.community.preferences.MessagePreferences;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.Md5Calculator;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.framework.network.ApiClient.ResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageDownloadListener implements ResponseListener{
	final ImageDownloader downloader;
	ImageDownloadListener(ImageDownloader downloader){
		this.downloader = downloader;
	}
	
	@Override
	public void onHeaders(v respHeader) {
		// Each header read has its own catch, so a failure on Content-MD5 still lets Etag be read.
		// A contentMd5 left null makes onComplete discard the file.
		l contentHeader = respHeader.c("Content-MD5");
		try {
			downloader.contentMd5 = contentHeader.l();
		} catch (Exception e) {
		}

		l etagHeader = respHeader.c("Etag");
		try {
			downloader.etag = etagHeader.l();
		} catch (Exception e) {
		}

		downloader.filePath = StoragePaths.getWaterSourceZipPath(downloader.context);
		FileUtils.createFile(downloader.filePath, 1);
	}

	@Override
	public void onData(byte[] bytes, int start, int length, int contentLength) {
		try {
			if (downloader.outputStream == null) {
				File file = new File(downloader.filePath);
				if (!file.exists()) {
					File dir = file.getParentFile();
					if (!dir.exists()) {
						dir.mkdirs();
					}
					file.createNewFile();
				}
				downloader.outputStream = new FileOutputStream(file);
			}

			downloader.outputStream.write(bytes, start, length);
		} catch (Exception e) {
			FileUtils.deleteRecursively(downloader.filePath);
		}
	}

	@Override
	public void onComplete() {
		try {
			if (downloader.outputStream != null) {
				downloader.outputStream.close();
			}
		} catch (IOException e) {
		}

		File file = new File(downloader.filePath);
		String realMD5 = Md5Calculator.getInstance().digestFile(file);
		// The file is kept only on an exact match between the Content-MD5 header and the file's
		// computed digest, with a null header counting as a mismatch. A match saves the Etag as
		// the stored version, which ImageRequest later sends as If-None-Match.
		if (downloader.contentMd5 == null || !downloader.contentMd5.equals(realMD5)) {
			FileUtils.deleteRecursively(downloader.filePath);
		} else {
			MessagePreferences.getPreferences().setWaterSourceVersion(downloader.etag);
		}
	}
}
