package com.iflytek.resource;

import android.content.Context;

import com.iflytek.msc.ParamBuilder;
import com.iflytek.msc.network.WifiStatus;
import com.iflytek.speech.SpeechError;

/**
 * Library-wide switches: whether the library logs to android.util.Log, and whether sessions check
 * for a connected network before they start.
 */
public class MscSetting {
	private static boolean gShowLog = true;
	/**
	 * Off by default, so sessions start with no connected network unless this is turned on.
	 */
	private static boolean gCheckNetwork = false;

	public static void setShowLog(boolean show) {
		gShowLog = show;
	}

	public static boolean isShowLog() {
		return gShowLog;
	}

	public static void setCheckNetwork(boolean check) {
		gCheckNetwork = check;
	}

	/**
	 * Throws error 20001 when the check is on, the params do not disable the network and no
	 * network is connected.
	 */
	public static void checkNetwork(Context context, String params) throws SpeechError {
		if (gCheckNetwork && !ParamBuilder.isNetDisabled(params)
				&& new WifiStatus(context).getState() == -1) {
			// Error 1 with no engine code, reported as 20001.
			throw new SpeechError(1, 30000);
		}
	}
}
