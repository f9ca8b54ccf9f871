package com.caldelio.common.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * This class wraps the Android native class {@link android.util.Log}.
 * Logger is enabled by default and may be switched on or off at runtime.
 * 
 */
public class Logger {

	/**
	 * Read only by error and errorLong; the other methods ignore it.
	 */
	public static boolean enabled = true;
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/*** Send an error log message */
	public static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

	/*** Send an extra long error log message, split into chunks */
	public static void errorLong(String tag, String msg) {
		if (enabled) {
			// Each chunk plus the tag is at most 2001 characters, e.g. a 3-character tag gives
			// chunks of 1998; the remainder is logged last.
			int maxLogSize = 2001 - tag.length();
			for (; msg.length() > maxLogSize; msg = msg.substring(maxLogSize)) {
				Log.e(tag, msg.substring(0, maxLogSize));
			}
			Log.e(tag, msg);
		}
	}

	/*** Send an error log message, as error does */
	public static void log(String tag, String msg) {
		error(tag, msg);
	}

	/*** Send an error log message, as error does */
	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	/*** Does nothing */
	public static void logThrowable(String tag, String msg, Throwable exc) {
	}

	/*** Does nothing */
	public static void info(String tag, String msg) {
	}

	/*** Does nothing */
	public static void debug(String tag, String msg) {
	}

	/*** Does nothing */
	public static void verbose(String tag, String msg) {
	}

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

}
