/*
 * Static helpers for checking and formatting strings shown in the app. They cover emptiness and
 * format checks for phone, password and email, MD5 hex digests, integer and money formatting,
 * masked phone numbers, display-name fallback, relative and absolute date text, and full-width to
 * half-width conversion. isEmpty treats whitespace-only text as empty and is the shared test
 * behind the name fallbacks, moneyFromStr and minusDay. Null input mostly yields an empty string,
 * 0, null or false instead of an exception.
 */
package com.norsaza.luckmomdoctor.utils;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串处理：校验、金额、日期、名字的显示
 */
public class StringUtils {

	/**
	 * Exactly eleven digits starting with 1; spaces or a country prefix do not match.
	 */
	private final static Pattern TEL_NUM = Pattern.compile("^1\\d{10}$");
	/** 密码：6到16位的字母、数字或下划线 */
	private final static Pattern PASSWORD = Pattern.compile("^\\w{6,16}$");
	private final static Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 邮箱格式
	 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 32位小写MD5
	 */
	public static String MD5(String str) {
		try {
			MessageDigest lDigest = MessageDigest.getInstance("MD5");
			byte[] lBytes = lDigest.digest(str.getBytes("UTF-8"));
			StringBuilder lBuilder = new StringBuilder();
			for (byte b : lBytes) {
				// b & 0xff makes the byte unsigned, so %02x always gives two hex digits; byte -1
				// becomes ff.
				lBuilder.append(String.format("%02x", b & 0xff));
			}
			return lBuilder.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 转成int，不能转换时为0（列表的tag等）
	 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			// Trims before parsing, so " 42 " gives 42. Decimals such as "4.2" and values outside
			// the int range give 0.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isTelNum(String tel) {
		return tel != null && TEL_NUM.matcher(tel).matches();
	}

	public static boolean isPassword(String pwd) {
		return pwd != null && PASSWORD.matcher(pwd).matches();
	}

	/**
	 * 手机号中间四位显示为*，如 138****0001
	 */
	public static String toStarString(String phone) {
		if (phone == null) {
			return "";
		}
		if (phone.length() < 11) {
			return phone;
		}
		// Keeps the first three characters and everything from index 7 on. Strings shorter than 11
		// characters are returned unmasked.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 用户的显示名：备注名优先，其次用户名，都没有时显示手机号
	 */
	public static String showUserPhone(String backname, String name, String phone) {
		if (!isEmpty(backname)) {
			return backname;
		}
		if (!isEmpty(name)) {
			return name;
		}
		return phone == null ? "" : phone;
	}

	/**
	 * 用户的显示名：备注名优先，其次用户名，再次真实姓名
	 */
	public static String showUserName(String backname, String name, String realName) {
		if (!isEmpty(backname)) {
			return backname;
		}
		if (!isEmpty(name)) {
			return name;
		}
		return realName == null ? "" : realName;
	}

	/**
	 * 金额保留两位小数，如 "12.5" 显示为 "12.50"
	 */
	public static String moneyFromStr(String money) {
		if (isEmpty(money)) {
			return "0.00";
		}
		try {
			// For example, "3" gives "3.00". Text that is not a number is returned as given, not
			// as 0.00.
			return new DecimalFormat("0.00").format(Double.parseDouble(money.trim()));
		} catch (NumberFormatException e) {
			return money;
		}
	}

	public static String moneyFromDouble(Double money) {
		if (money == null) {
			return "0.00";
		}
		return new DecimalFormat("0.00").format(money);
	}

	/**
	 * 友好的时间显示（毫秒）：刚刚、n分钟前、n小时前、昨天、前天、n天前，更早的显示日期
	 */
	public static String friendly_time(Long time) {
		if (time == null) {
			return "";
		}
		// A time in the future gives a negative difference and therefore 刚刚.
		long lDiff = System.currentTimeMillis() - time;
		if (lDiff < 60 * 1000L) {
			return "刚刚";
		}
		if (lDiff < 60 * 60 * 1000L) {
			return (lDiff / (60 * 1000L)) + "分钟前";
		}
		Calendar lToday = Calendar.getInstance();
		lToday.set(Calendar.HOUR_OF_DAY, 0);
		lToday.set(Calendar.MINUTE, 0);
		lToday.set(Calendar.SECOND, 0);
		lToday.set(Calendar.MILLISECOND, 0);
		// Anything since midnight and over an hour old counts in whole hours, so 5h59m ago gives
		// 5小时前.
		if (time >= lToday.getTimeInMillis()) {
			return (lDiff / (60 * 60 * 1000L)) + "小时前";
		}
		// Days are counted back from today's midnight plus one, so any time yesterday gives 1. For
		// example, 36 hours before midnight gives 1 + 1 = 2, which is 前天. Anything over 10 days
		// back shows the plain date.
		int lDays = (int) ((lToday.getTimeInMillis() - time) / (24 * 60 * 60 * 1000L)) + 1;
		if (lDays == 1) {
			return "昨天";
		}
		if (lDays == 2) {
			return "前天";
		}
		if (lDays <= 10) {
			return lDays + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 全角字符转成半角
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the full-width space. 65281 to 65374 shift down by 65248, e.g. full-width A
			// (65313) becomes A (65).
			if (c[i] == 12288) {
				c[i] = ' ';
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String currentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 30天后的日期（卡券的有效期），yyyy-MM-dd
	 */
	public static String currentDate1() {
		Calendar lCalendar = Calendar.getInstance();
		// Calendar rolls over month ends, so 30 days after the 15th of a 31-day month is the 14th
		// of the next month.
		lCalendar.add(Calendar.DAY_OF_MONTH, 30);
		return new SimpleDateFormat("yyyy-MM-dd").format(lCalendar.getTime());
	}

	/**
	 * 毫秒时间转成 yyyy-MM-dd
	 */
	public static String currentTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 毫秒时间转成 yyyy年MM月dd日
	 */
	public static String showCurrentTime(long time) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
	}

	/**
	 * yyyy-MM-dd 转成日期，不能解析时为null
	 */
	public static Date toDate2(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 日期（yyyy-MM-dd）加上 days 天，days 为负时往前推
	 */
	public static String minusDay(String date, int days) {
		if (isEmpty(date)) {
			return "";
		}
		SimpleDateFormat lFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar lCalendar = Calendar.getInstance();
			lCalendar.setTime(lFormat.parse(date));
			// Negative days go backward across month and year boundaries. Text that cannot be
			// parsed is returned unchanged.
			lCalendar.add(Calendar.DAY_OF_MONTH, days);
			return lFormat.format(lCalendar.getTime());
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * 文件ID列表转成 "1,2,3"
	 */
	public static String listToArray(List<Integer> list) {
		StringBuilder lBuilder = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// A comma goes before every element but the first, so a null or empty list gives
				// an empty string.
				if (i > 0) {
					lBuilder.append(",");
				}
				lBuilder.append(list.get(i));
			}
		}
		return lBuilder.toString();
	}
}
