/*
 * Unzips a resource archive into a directory when free storage is at least twice the archive size,
 * then deletes the archive; returns true only in that case.
 */
package com.zaltatro.community.voicecenter.resources;

import android.content.Context;

import com.zaltatro.community.util.AppUtils;
import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.ResourceUnzipper;

import java.io.File;

/**
 * <p>
 * 在空间足够时把资源压缩包解压到指定目录，并删除压缩包
 * </p>
 */
public class ResourceFileCopier {

	private Context context;

	public ResourceFileCopier(Context context) {
		super();
		this.context = context;
	}

	public boolean copyFile(String filename, String toDir) {
		boolean result = false;

		if (FileUtils.fileExists(filename)) {
			long freeSpace = 0l;
			boolean isWriteable = true;
			File temp = new File(filename);
			// E.g. a 3 MB archive needs 6 MB free; with less, nothing is unzipped and the archive
			// is kept.
			long needSpace = temp.length() * 2l;
			freeSpace = AppUtils.getAvailableStorage(context);
			isWriteable = needSpace <= freeSpace;
			if (isWriteable) {
				ResourceUnzipper unzipper = new ResourceUnzipper();
				// 解压资源文件到目标目录
				unzipper.unzip(filename, toDir + "/", null);
				FileUtils.deleteRecursively(filename);
				result = true;
			}
		}
		return result;
	}

}
