/*
 * Log helpers under one tag; String.valueOf logs a null message as the text "null", and json
 * writes at debug level.
 */
package com.myproject.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
	private static final String TAG = "jinganyixiao";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void json(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
