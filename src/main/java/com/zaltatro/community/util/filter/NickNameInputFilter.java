package com.zaltatro.community.util.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 昵称输入过滤: keeps a nickname on one line and at most MAX_LENGTH characters long. It is shown in
 * lists, on the profile page and on topic watermarks.
 */
public class NickNameInputFilter implements InputFilter {

	public static final int MAX_LENGTH = 10;

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String text = source.subSequence(start, end).toString().replaceAll("[\\r\\n]", "");
		int room = MAX_LENGTH - (dest.length() - (dend - dstart));
		if (room <= 0) {
			return "";
		}
		if (text.length() > room) {
			text = text.substring(0, room);
		}
		// null keeps the typed text as it is
		return text.length() == end - start ? null : text;
	}
}
