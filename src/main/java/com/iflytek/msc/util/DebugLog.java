/*
 * Writes a debug message under the MscDebug tag only when MscSetting allows logging.
 */
package com.iflytek.msc.util;

import android.util.Log;

import com.iflytek.resource.MscSetting;

public class DebugLog {
	public static void log(String msg) {
		if (MscSetting.isShowLog()) {
			Log.d("MscDebug", msg);
		}
	}
}
