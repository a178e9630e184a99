/*
 * Two helpers: a password format check and the app's version name.
 */
package com.myproject.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class MyUtils {

	/**
	 * 密码由6-16位数字或字母组成
	 */
	public static boolean checkPsw(String psw) {
		// matches needs the whole string to fit, so "abc12" (5 characters) fails, as does anything
		// over 16 or with a space; a null psw throws.
		return psw.matches("[0-9A-Za-z]{6,16}");
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
