/*
 * Static helpers that store and read the app settings (String, boolean, int and long values) in
 * one private preferences file.
 */
package com.pelvania.MyCCTV;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

	/**
	 * Every getter and setter goes through this one file, so a key must be read with the getter of
	 * the type it was stored with, or SharedPreferences throws ClassCastException.
	 */
	private static final String PREF_NAME = "MyCCTV_pref";

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE keeps the file readable by this app only.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void putSharedPreference(Context context, String key, String value) {
		// apply updates the in-memory values at once and writes the file in the background, so no
		// error is reported to the caller.
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static void putSharedPreference(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static void putSharedPreference(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).apply();
	}

	public static void putSharedPreference(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).apply();
	}

	/**
	 * defValue comes back only when the key is absent from the file.
	 */
	public static String getSharedPreference(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static boolean getBooleanSharedPreference(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static int getIntSharedPreference(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static long getLongSharedPreference(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}
}
