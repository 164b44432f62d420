/*
 * Reads and writes ints and longs in the private "DATA" preferences; AlarmTest stores alarm
 * counts, slot numbers and start times through it.
 */
package com.draroren.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "DATA" preferences that hold the stored alarms. Absent keys read 0.
 */
public class SharedPreference {
	private static final String PREFERENCE_NAME = "DATA";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static long getLong(Context context, String key) {
		return getPreferences(context).getLong(key, 0);
	}

	public static void setInt(Context context, String key, int value) {
		// commit writes synchronously, so the value is stored before the setter returns; its
		// boolean result is dropped.
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void setLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}
}
