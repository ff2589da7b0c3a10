/*
 * Thin wrappers over android.util.Log that put myTag in front of every tag. Methods without the
 * _always suffix write nothing unless debug is true, and the _always variants write regardless.
 * Only the two-argument d and d_always also put a local timestamp before the tag, giving
 * yyyy-MM-dd HH:mm:ss, a space, myTag, then the caller's tag.
 */
package it.lannorio.utils;

import android.util.Log;

import it.lannorio.newsengine.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyLog {

	public static final String myTag = "LANNORIO ";

	/**
	 * Fixed when the class loads, from the build configuration; when false, every method without
	 * _always does nothing.
	 */
	public static final boolean debug = BuildConfig.DEBUG_MODE;

	public static void d(String tag, String msg) {
		if (debug) {
			// A new formatter is built on each call, and Locale.UK keeps the digits and separators
			// independent of the device locale.
			String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(new Date());
			Log.d(timeStamp + " " + myTag + tag, msg);
		}
	}

	public static void d_always(String tag, String msg) {
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(new Date());
		Log.d(timeStamp + " " + myTag + tag, msg);
	}

	public static void e(String tag, String msg) {
		if (debug) {
			Log.e(myTag + tag, msg);
		}
	}

	public static void e_always(String tag, String msg) {
		Log.e(myTag + tag, msg);
	}

	public static void i(String tag, String msg) {
		if (debug) {
			Log.i(myTag + tag, msg);
		}
	}

	public static void i_always(String tag, String msg) {
		Log.i(myTag + tag, msg);
	}

	public static void w(String tag, String msg) {
		if (debug) {
			Log.w(myTag + tag, msg);
		}
	}

	public static void w_always(String tag, String msg) {
		Log.w(myTag + tag, msg);
	}

	public static void e_always(String tag, String msg, Throwable tr) {
		Log.e(myTag + tag, msg, tr);
	}

	public static void w_always(String tag, String msg, Throwable tr) {
		Log.w(myTag + tag, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (debug) {
			Log.e(myTag + tag, msg, tr);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (debug) {
			Log.w(myTag + tag, msg, tr);
		}
	}

	public static void d_always(String tag, String msg, Throwable tr) {
		Log.d(myTag + tag, msg, tr);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (debug) {
			Log.d(myTag + tag, msg, tr);
		}
	}

}
