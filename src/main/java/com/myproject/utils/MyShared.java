/*
 * Reads and writes strings and booleans in one private preferences file named jinganyixiao. Each
 * put uses apply, which updates memory at once and writes the file in the background, so a read
 * right after sees the new value.
 */
package com.myproject.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装
 */
public class MyShared {
	private SharedPreferences sp;

	public MyShared(Context context) {
		sp = context.getSharedPreferences("jinganyixiao", Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return sp.getString(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
