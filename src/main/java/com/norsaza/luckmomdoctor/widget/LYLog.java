/*
 * Logs messages through Android's Log at five levels. While external storage is mounted, it also
 * appends each message to a text file under LYConstant.DEFAULT_SD_PATH. Every public overload
 * captures the calling stack frame and passes it to log, which checks the master switch, routes by
 * level character and calls writeLogtoFile. The file writer and delFile are synchronized on the
 * class, so the shared line counter and the date formatter are only touched under that lock.
 */
package com.norsaza.luckmomdoctor.widget;

import android.os.Environment;
import android.util.Log;

import com.norsaza.luckmomdoctor.utils.LYConstant;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LYLog {
	private static Boolean MYLOG_SWITCH = true; // 日志总开关
	private static Boolean MYLOG_WRITE_TO_FILE = true;// 日志写入文件开关
	private static String MYLOGFILEName = "LYLog.txt";// 本类输出的日志文件名称
	private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 日志时间的输出格式
	/**
	 * Incremented before each file line is built, so the first line in a process reads errorNo:1.
	 * It counts lines of every level, and only delFile resets it, and only when the file existed.
	 */
	private static int intErrorCount = 0;// 记录日志条数
	private static String defaultCheckDigit = "00 00 00 00";// 默认校验码

	public static void w(String tag, Object msg) { // 警告信息
		// Index 3 is a fixed depth taken as the direct caller of this method, so wrapping these
		// methods in another helper would record the helper's class, method and line instead.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		// Unlike the String overloads, a null msg here throws from toString instead of being
		// silently dropped in log.
		log(tag, defaultCheckDigit, msg.toString(), 'w', caller);
	}

	public static void e(String tag, Object msg) { // 错误信息
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		log(tag, defaultCheckDigit, msg.toString(), 'e', caller);
	}

	public static void d(String tag, Object msg) {// 调试信息
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		log(tag, defaultCheckDigit, msg.toString(), 'd', caller);
	}

	public static void i(String tag, Object msg) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		log(tag, defaultCheckDigit, msg.toString(), 'i', caller);
	}

	public static void v(String tag, Object msg) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		log(tag, defaultCheckDigit, msg.toString(), 'v', caller);
	}

	public static void w(String tag, String text) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		log(tag, defaultCheckDigit, text, 'w', caller);
	}

	public static void e(String tag, String text) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		log(tag, defaultCheckDigit, text, 'e', caller);
	}

	public static void d(String tag, String text) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		log(tag, defaultCheckDigit, text, 'd', caller);
	}

	/** 调试信息，tag 为调用者的类名（旧版界面的 LogUtils.d） */
	public static void d(String text) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		// The tag is the class name after the last dot: com.a.MainActivity gives MainActivity, and
		// a nested class keeps its suffix, as in Outer$Inner.
		log(caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1), defaultCheckDigit, text,
				'd', caller);
	}

	public static void i(String tag, String text) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		log(tag, defaultCheckDigit, text, 'i', caller);
	}

	public static void v(String tag, String text) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		log(tag, defaultCheckDigit, text, 'v', caller);
	}

	public static void w(String tag, String checkDigit, String text) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		log(tag, checkDigit, text, 'w', caller);
	}

	public static void e(String tag, String checkDigit, String text) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];

		log(tag, checkDigit, text, 'e', caller);
	}

	private static void log(String tag, String checkDigit, String msg,
            char level, StackTraceElement caller) {
		// A null message or a disabled master switch skips both the console and the file.
		if (msg != null && MYLOG_SWITCH) {
			if ('e' == level) {
				Log.e(tag, msg); // 输出错误信息
			} else if ('w' == level) {
				Log.w(tag, msg);
			} else if ('d' == level) {
				Log.d(tag, msg);
			} else if ('i' == level) {
				Log.i(tag, msg);
			} else {
				Log.v(tag, msg);
			}

			// Without mounted external storage the message still reaches Log but is not written to
			// the file.
			if (MYLOG_WRITE_TO_FILE
					&& Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED))
				writeLogtoFile(level, tag, checkDigit, msg, caller);
		}
	}

	private synchronized static void writeLogtoFile(char mylogtype, String tag,
			String checkDigit, String text, StackTraceElement caller) {// 新建或打开日志文件
		// The digits are minimum widths, not positions, so arguments fill placeholders in order,
		// and paramType ends in "time[" so the timestamp sits inside the brackets, as in
		// "Android_Doctory Warn time[<time>] errorNo:2 errorFlag:[00 00 00 00] file:...".
		String outputStrModel = "Android_Doctory %1s%2s] errorNo:%3d errorFlag:[%4s] file:%5s function:%6s line:%7d %8s";
		String paramType = "";

		if ('e' == mylogtype) {
			paramType += "Error time[";
		} else if ('w' == mylogtype) {
			paramType += "Warn time[";
		} else if ('d' == mylogtype) {
			paramType += "Debug time[";
		} else if ('i' == mylogtype) {
			paramType += "Info time[";
		} else {
			paramType += "Verbose time[";
		}

		Date nowtime = new Date();
		// SimpleDateFormat keeps mutable state, and this use is covered by the method's class
		// lock.
		String time = myLogSdf.format(nowtime);
		intErrorCount++;

		String outputStr = String.format(outputStrModel, paramType, time,
				intErrorCount, checkDigit, caller.getClassName(),
				caller.getMethodName(), caller.getLineNumber(), text);

		File mDir = new File(LYConstant.DEFAULT_SD_PATH);

		if (!mDir.exists()) {
			mDir.mkdirs();
		}

		File file = new File(mDir, MYLOGFILEName);
		try {
			if (!file.exists()) {
				file.createNewFile();// 日志文件不存在则创建
			}

			// Append mode keeps earlier lines across calls and process restarts, while the counter
			// restarts at 0 in each process.
			FileWriter filerWriter = new FileWriter(file, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
			try {
				BufferedWriter bufWriter = new BufferedWriter(filerWriter);
				bufWriter.write(outputStr);
				bufWriter.newLine();
				bufWriter.close();
			} finally {
				filerWriter.close();
			}

		} catch (IOException e) {
			// Failures, including a directory that mkdirs could not create, only print a stack
			// trace, and the caller is never told.
			e.printStackTrace();
		}
	}

	public synchronized static void delFile() {// 删除日志文件

		// Uses the same directory and name as writeLogtoFile, so it removes exactly the file being
		// appended to.
		File file = new File(LYConstant.DEFAULT_SD_PATH, MYLOGFILEName);
		if (file.exists()) {
			file.delete();
			intErrorCount = 0;// 记录日志条数
		}
	}
}
