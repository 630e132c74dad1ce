/*
 * Converts between formatted date strings, Date objects and timestamps, and computes ages and day
 * differences. unixTimestampToDate and unixTimestampToyyMMdd take seconds and multiply by 1000;
 * the other timestamp methods work in milliseconds. Each call builds a new SimpleDateFormat in the
 * default time zone. Parse failures become 0 or null instead of exceptions.
 */
package com.norsaza.luckmomdoctor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期和时间戳的转换。服务器的时间戳（add_time、expired_time…）以秒计，本地消息的时间以毫秒计。
 */
public class DateUtils {

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowTime() {
		return getNowTime(TIME_PATTERN);
	}

	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 当前时间的毫秒数
	 */
	public static long dateToUnixTimestamp() {
		return System.currentTimeMillis();
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转成毫秒数，不能解析时为0
	 */
	public static long dateToUnixTimestamp(String time) {
		try {
			return new SimpleDateFormat(TIME_PATTERN).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static Date parse(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 周岁，生日为空时为0
	 */
	public static int getAge(Date birthday) {
		if (birthday == null) {
			return 0;
		}
		Calendar lNow = Calendar.getInstance();
		Calendar lBirth = Calendar.getInstance();
		lBirth.setTime(birthday);
		// One is subtracted when this year's birthday is still ahead. For example, born on day 15
		// of a month and checked on day 14 of that month 24 years later gives 24 - 1 = 23.
		int lAge = lNow.get(Calendar.YEAR) - lBirth.get(Calendar.YEAR);
		if (lNow.get(Calendar.MONTH) < lBirth.get(Calendar.MONTH)
				|| (lNow.get(Calendar.MONTH) == lBirth.get(Calendar.MONTH)
						&& lNow.get(Calendar.DAY_OF_MONTH) < lBirth.get(Calendar.DAY_OF_MONTH))) {
			lAge--;
		}
		return lAge;
	}

	/**
	 * 两个日期相差的天数（end - start）
	 */
	public static int nDaysBetweenTwoDate(Date start, Date end) {
		// Dividing by one day as a double and rounding absorbs an hour gained or lost around a
		// daylight-saving change. For example, 47 hours gives 1.96, which rounds to 2. A negative
		// result means end is before start.
		return (int) Math.round((end.getTime() - start.getTime()) / (24 * 60 * 60 * 1000.0));
	}

	/**
	 * 毫秒数转成 yyyy-MM-dd HH:mm
	 */
	public static String unixTimestampToDATEHHMM(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * 毫秒数转成 HH:mm
	 */
	public static String unixTimestampToHHMM(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/**
	 * 秒数（服务器时间戳）转成 yyyy-MM-dd HH:mm
	 */
	public static String unixTimestampToDate(long time) {
		// The value is in seconds, so it is scaled to milliseconds before building the Date.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000L));
	}

	/**
	 * 秒数（服务器时间戳）转成 yyyy-MM-dd
	 */
	public static String unixTimestampToyyMMdd(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000L));
	}
}
