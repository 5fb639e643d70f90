package com.iflytek.msc.util;

import android.content.Context;
import android.util.Log;

import com.iflytek.msc.network.FileDirs;
import com.iflytek.resource.MscSetting;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Gathers log lines in memory; saveLog writes them to a file in the library's folder.
 */
public class LogUtil {
	private static final StringBuilder gLines = new StringBuilder();

	public static synchronized void log(String tag, String msg) {
		if (MscSetting.isShowLog()) {
			Log.d(tag, msg);
		}
		// Kept whether or not logging is on, and grows until saveLog writes it out.
		gLines.append(tag).append(' ').append(msg).append('\n');
	}

	/**
	 * Writes the gathered lines to prefix + time + ".log" and starts a new gathering.
	 */
	public static synchronized void saveLog(Context context, String prefix) {
		// prefix follows the folder path directly, with no separator added.
		String file = FileDirs.getMsclibDir(context) + prefix + System.currentTimeMillis() + ".log";
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(gLines.toString().getBytes("UTF-8"));
			// Cleared only after a successful write; on failure the lines wait for the next save.
			gLines.setLength(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
