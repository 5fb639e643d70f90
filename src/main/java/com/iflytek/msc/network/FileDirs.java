/*
 * Returns the msclib directory under the app's files directory, creating it on first use. The
 * static cache lets later calls skip the filesystem.
 */
package com.iflytek.msc.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class FileDirs {
	/**
	 * "" means not yet computed; the first context's path is kept for the whole process.
	 */
	private static String cachedDir = "";

	public static String getMsclibDir(Context context) {
		if (!TextUtils.isEmpty(cachedDir)) {
			return cachedDir;
		}
		String appFilesDir = context.getFilesDir().getAbsolutePath();

		if (!appFilesDir.endsWith("/")) {
			appFilesDir = appFilesDir + "/";
		}

		String msclibDir = appFilesDir + "msclib/";

		File msclib = new File(msclibDir);
		if (!msclib.exists()) {
			msclib.mkdirs();
		}
		cachedDir = msclibDir;

		return cachedDir;
	}
}
