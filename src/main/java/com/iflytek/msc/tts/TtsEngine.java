package com.iflytek.msc.tts;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.msc.ParamBuilder;
import com.iflytek.speech.SpeechError;

import java.util.HashMap;

/**
 * The synthesis engine's state: started with an app id, and its flow counters since then.
 */
public class TtsEngine {
	private static boolean gStarted = false;
	private static String gAppId = null;
	/**
	 * Keyed by the engine names with their trailing NUL; callers must pass exactly these strings.
	 */
	private static final HashMap<String, Integer> gCounters = new HashMap<String, Integer>();

	/**
	 * Starts the engine with the app id's session params; does nothing when already started with
	 * it. Returns the error that kept it from starting, or null.
	 */
	public static synchronized SpeechError start(Context context, String appId) {
		// Only a successful start with the same id is skipped; a failed start is tried again on
		// the next call.
		if (gStarted && TextUtils.equals(appId, gAppId)) {
			return null;
		}
		gAppId = appId;
		// Counters restart whenever the id changes or a start is retried, before it is known
		// whether it succeeds.
		gCounters.clear();
		try {
			ParamBuilder.buildSessionParams(context, null, appId);
			gStarted = true;
			return null;
		} catch (SpeechError e) {
			gStarted = false;
			return e;
		}
	}

	public static synchronized boolean isStarted() {
		return gStarted;
	}

	/**
	 * A counter by its engine name, "upflow\0" or "downflow\0"; 0 when nothing was counted.
	 */
	public static synchronized int getCounter(String name) {
		Integer value = gCounters.get(name);
		return value == null ? 0 : value;
	}

	static synchronized void count(int up, int down) {
		// A missing key starts at the given value.
		gCounters.merge("upflow\0", up, Integer::sum);
		gCounters.merge("downflow\0", down, Integer::sum);
	}
}
