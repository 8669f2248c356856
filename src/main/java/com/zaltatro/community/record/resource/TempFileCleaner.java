/*
 * Unzips a downloaded resource zip, if one is present, into StoragePaths.typeDir and then deletes
 * the zip, refusing when free space is short.
 */
package com.zaltatro.community.record.resource;

import android.content.Context;

import com.zaltatro.community.util.FileUtils;
import com.zaltatro.community.util.StoragePaths;
import com.zaltatro.community.util.ResourceUnzipper;

import java.io.File;

/**
 * 用于处理下载水印文件时保存的临时文件
 *
 */
public class TempFileCleaner {
	private Context context;
	
	public TempFileCleaner(Context context) {
		this.context = context;
	}

	/**
	 * 开始执行清理操作
	 * @return false 剩余空间不足文件大小的两倍时无法安全执行解压缩操作
	 */
	public boolean clean(){
		
		//把水印文件解压缩到水印目录下
		String waterSourcePath = StoragePaths.getWaterSourceZipPath(context);
		
		if(FileUtils.fileExists(waterSourcePath)) {
			File waterZipFile = new File(waterSourcePath);
			long waterSourceFileSize = waterZipFile.length();
			
			// Needs free space of at least twice the zip size. A 10,000-byte zip proceeds when the
			// reported free space is 20,000 and returns false at 19,999, leaving the zip for a
			// later call.
			if (waterSourceFileSize * 2 > StoragePaths.getAvailableStorageSize()) {
				return false;
			}

			// 解压缩水印文件
			new ResourceUnzipper().unzip(waterSourcePath, StoragePaths.typeDir, null);
			FileUtils.deleteRecursively(waterSourcePath);
		}
		
		return true;
	}
	
}
