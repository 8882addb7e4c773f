package com.zenrenor.common;

import android.util.Log;

/**
 *	Debug Log
 */

public class LibDebug {
	public static final int ERROR = 1;							// fatal error
	public static final int WARN  = 2;							// alert Error
	public static final int NOTI  = 3;							// notify
	public static final int INFO  = 4;							// common info
	public static final int DEBUG = 5;							// debug level
	public static int level = DEBUG;							// default level

	/**
	 * Values outside ERROR..DEBUG fall back to NOTI, not to the default DEBUG. For example,
	 * setLevel(0) leaves level 3.
	 */
	public static final void setLevel(int _level) {
		level = _level;
		if (level > DEBUG || level < ERROR) level = NOTI;
	}

	public static final int getLevel() {
		return level;
	}

	// debug log  : development only
	public static final void d(String title, String message) {
		if (level >= DEBUG) Log.d(title, message);
	}

	// info log(default) : useful but not important
	public static final void i(String title, String message) {
		if (level >= INFO) Log.i(title, message);
	}

	// verbose log (release)
	public static final void v(String title, String message) {
		if (level >= NOTI) Log.v(title, message);
	}

	// warning log ( debug and release ) : not abnormal but a strange case.
	public static final void w(String title, String message) {
		if (level >= WARN) Log.w(title, message);
	}

	// error log ( debug and release ) : abnormal
	public static final void e(String title, String message) {
		if (level >= ERROR) Log.e(title, message);
	}

	// log to file
	public static final void f(String tag, String msg) {
		// The tag gains the "MobiCARE_" prefix and is saved at the current global level.
		saveLog(new StringBuilder().append("MobiCARE_").append(tag).toString(), msg);
	}

	public static final void saveLog(int level, String tag, String message) {
		// Written only once the debug file mode has created the LibDataFileSave instance.
		LibDataFileSave fileSave = LibDataFileSave.getInstance();
		if (fileSave == null) return;
		fileSave.writeLogData(TypeCoercion.getCurrentDateTimeForMilli() + " " + getLevelText(level)
				+ " " + tag + " : " + message + "\n");
	}

	public static final void saveLog(String tag, String message) {
		saveLog(level, tag, message);
	}

	/**
	 * Every label is five characters wide. Any value other than 1 to 4 maps to "DEBUG".
	 */
	public static final String getLevelText(int level) {
		String result = null;
		switch(level) {
			case ERROR: result = "ERROR"; break;
			case WARN:  result = "_WARN"; break;
			case NOTI:  result = "_NOTI"; break;
			case INFO:  result = "_INFO"; break;
			default:    result = "DEBUG"; break;
		}
		return result;
	}
}
