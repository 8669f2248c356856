package com.zaltatro.community.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 把资源压缩包解压到指定目录: the like-sticker pack, the watermark pack and the material zips.
 */
public class ResourceUnzipper {

	/**
	 * Unzips zipPath into destDir, keeping the folders inside the zip. An entry the filter refuses
	 * is skipped; a null filter takes all. Returns false when the zip can't be read to the end.
	 */
	public boolean unzip(String zipPath, String destDir, FilenameFilter filter) {
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipPath));
			byte[] buffer = new byte[8192];
			String destPath = new File(destDir).getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(destDir, entry.getName());
				if (!target.getCanonicalPath().startsWith(destPath)) {
					continue;
				}
				if (filter != null && !filter.accept(target.getParentFile(), target.getName())) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
