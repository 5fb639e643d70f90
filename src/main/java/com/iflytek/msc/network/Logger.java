/*
 * Writes a debug message under the MscNetwork tag only when MscSetting allows logging.
 */
package com.iflytek.msc.network;

import android.util.Log;

import com.iflytek.resource.MscSetting;

public class Logger {
	public static void log(String msg) {
		if (MscSetting.isShowLog()) {
			Log.d("MscNetwork", msg);
		}
	}
}
