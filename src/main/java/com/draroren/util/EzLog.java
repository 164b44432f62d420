/*
 * Callers hold an EzLog instance and call d, e or v with a tag and a message, as Jlet does.
 */
package com.draroren.util;

import android.util.Log;

import com.draroren.spec.Define;

/**
 * Writes to android.util.Log only while Define.LOG_ON is set.
 */
public class EzLog {

	public void d(String tag, String msg) {
		// The message is still built by the caller when logging is off.
		if (Define.LOG_ON) {
			Log.d(tag, msg);
		}
	}

	public void e(String tag, String msg) {
		if (Define.LOG_ON) {
			Log.e(tag, msg);
		}
	}

	public void v(String tag, String msg) {
		if (Define.LOG_ON) {
			Log.v(tag, msg);
		}
	}
}
