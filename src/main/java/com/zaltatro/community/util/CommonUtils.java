package com.zaltatro.community.util;

import android.content.Context;

import com.zaltatro.community.preferences.UrlPreferences;

/**
 * 通用工具类: text checks, the password digest, the client id sent as X-API-Key, and the local
 * paths of recordings and pictures (under StoragePaths).
 */
public class CommonUtils {

	public static boolean isEmptyOrNull(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isValidPhone(String text) {
		return text != null && text.matches("1[0-9]{10}");
	}

	/**
	 * Letters and digits only; an empty text is not alphanumeric.
	 */
	public static boolean isAlphanumeric(String text) {
		return text != null && text.matches("[a-zA-Z0-9]+");
	}

	/**
	 * 32 lowercase hex characters of the text's MD5, the form passwords are sent in.
	 */
	public static String md5Hex(String text) {
		return new Md5Digest().hexDigest(text);
	}

	/**
	 * Identifies the client to the server: package and version.
	 */
	public static String buildUserAgent(Context context) {
		return context.getPackageName() + " " + AppUtils.getVersionLabel(context);
	}

	public static long parseLongOr(String text, long defaultValue) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * A new recording's raw file; the encoder writes the mp3 next to it (toMp3FileName).
	 */
	public static String newRecordPath() {
		return StoragePaths.audioRecordDir + System.currentTimeMillis();
	}

	public static String toMp3FileName(String recordPath) {
		return recordPath + ".mp3";
	}

	/**
	 * An own recording, named by its md5 once it is ready to upload.
	 */
	public static String getMp3Path(String hash) {
		return StoragePaths.audioRecordDir + hash + ".mp3";
	}

	/**
	 * A voice downloaded for playing.
	 */
	public static String getTempMp3Path(String hash) {
		return StoragePaths.mediaCacheDir + hash + ".mp3";
	}

	/**
	 * A topic picture, named by its md5, where ImageUrlUtils.getGroupImageUrl finds it.
	 */
	public static String getTrendPath(String hash) {
		return ImageUrlUtils.getGroupImageUrl(hash);
	}

	public static String getTrendPathById(long id) {
		return StoragePaths.trendDir + id + ".jpg";
	}

	/**
	 * The address of a picture's sized copies; ImageUrlUtils appends the size.
	 */
	public static String resolveCachePath(String hash) {
		return UrlPreferences.getPreferences().getImageThumbUrl() + "/" + hash;
	}

	/**
	 * The address of a picture at its full size.
	 */
	public static String resolveTempPath(String hash) {
		return UrlPreferences.getPreferences().getImageUrl() + "/" + hash;
	}
}
