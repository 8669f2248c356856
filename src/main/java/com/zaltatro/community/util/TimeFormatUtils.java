/*
 * Formats and parses dates and builds relative time-ago labels from string resources.
 * formatTimeAgoMillis uses compareDayOffset to detect yesterday and older days before measuring
 * the gap; formatTimeAgo is its Date wrapper.
 */
package com.zaltatro.community.util;

import android.content.Context;

import com.zaltatro.community.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatUtils {
	
	private static SimpleDateFormat cachedFormat = null;
	
	private static long ONE_DAY_MILLIS = 24 * 3600 * 1000L;
	
	public static String formatDate(String pattern, long times) {
		// Creates a new formatter on each call and stores it in the static field.
		cachedFormat = new SimpleDateFormat(pattern);
		return cachedFormat.format(new Date(times));
	}

	public static String formatTimeAgo(Context context, Date when, Date from) {
		// Either date being null gives null.
		if (when != null && from != null) {
			return formatTimeAgoMillis(context, when.getTime(), from.getTime());
		} else {
			return null;
		}
	}
	
	/**
	 * 将日期String类型该为Date类型
	 * @param dateStr
	 * @param pattern
	 * @return
	 */
	public static Date parseDate(String dateStr, String pattern){
		// Stays null, with the stack trace printed, if the text does not match the pattern.
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String formatTimeAgoMillis(Context context, long when, long from) {
	  String result;
		// Offset 0 means when lies in the day before from's day.
		if (compareDayOffset(new Date(when), new Date(from)) == 0) {
			result = context.getString(R.string.time_yesterday_ago); // 昨天
		} 
		else {
			// Example: from is today at 10:00 and when was two days ago at 23:00. Truncating when
			// to 00:00 makes delta 58 h, so the day count is 2 and the result is
			// time_before_yesterday.
			if(compareDayOffset(new Date(when), new Date(from)) == 1){
				// 早于昨天时按当天零点计算
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				
				String format = simpleDateFormat.format(when);
				try {
					when = simpleDateFormat.parse(format).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Offset -1 (same day or later) keeps when as is; a when after from clamps to 0 and
			// reads as time_seconds_ago.
			long delta = Math.max(from - when, 0L);

			if (delta < 60 * 1000L) {
				result = context.getString(R.string.time_seconds_ago); // 刚刚
			} else if (delta < 60 * 60 * 1000L) {
				long minutes = delta / 1000 / 60;
				result = minutes + context.getString(R.string.time_minutes_ago); // N分钟前
			} else if (delta < 60 * 60 * 24 * 1000L) {
				long hours = delta / 60 / 60 / 1000;
				result = hours + context.getString(R.string.time_hours_ago); // N小时前
			}else if (delta >= 60 * 60 * 24 * 1000L * 1 && delta < 60 * 60 * 24 * 1000L * 2) {
				result = context.getString(R.string.time_yesterday_ago); // 昨天
			} else if ((delta = delta / ONE_DAY_MILLIS) < 3) {
				result = context.getString(R.string.time_before_yesterday); // 前天
			} else if(delta <= 30) {
				result = delta + context.getString(R.string.time_before_day); // 3~30天 N天前
			}else {
				final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
				// Dates older than 30 days use the device zone, like the other checks.
				simpleDateFormat.setTimeZone(TimeZone.getDefault());
				result = simpleDateFormat.format(when);
			}
		}

		return result;
	}
	
	/**
	 * 
	 * @param nowDate 日期
	 * @param compareDate 比较的日期，为null时取当前时间
	 * @return -1：今天日期比较大，1：比较结果日期比较大，0：是昨天  
	 */
	public static int compareDayOffset(Date nowDate, Date compareDate){
		int result = -1;
		if(compareDate == null){
			compareDate = new Date();
		}
 		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = sdf.format(compareDate);
		try {
			Date date = sdf.parse(dateStr);
			// Measures nowDate back from midnight of compareDate: within the preceding 24 hours
			// gives 0, earlier gives 1, and that midnight or later stays -1, as does a parse
			// failure.
			if(date.getTime() - nowDate.getTime() > 0  &&  (date.getTime() - nowDate.getTime() <= ONE_DAY_MILLIS)){
				result = 0;
			}
			else if(date.getTime() - nowDate.getTime() > 0){
				result = 1;
			}
		} catch (ParseException e) {
		}
		return result;
	
	}
}
