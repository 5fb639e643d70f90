/*
 * Helpers that read typed values out of comma-separated key=value strings, sanitize values to fit
 * in them, and copy a MemoryFile to disk.
 */
package com.iflytek.msc.network;

import android.os.MemoryFile;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

public class StringUtils {
	/**
	 * Falls back to the default when the key is absent, empty or not an integer:
	 * ("rate=16000,x=1", "rate=", 0) gives 16000.
	 */
	public static int getIntParam(String param, String key,
			int defaultValue) {
		String result = getParamValue(param, key);
		try {
			if (!TextUtils.isEmpty(result))
				defaultValue = Integer.parseInt(result);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	// Replaces the list separators with '|' and caps the length at 63
	public static String sanitize(String param) {
		String result = "";
		if (!TextUtils.isEmpty(param)) {
			result = param.replaceAll("[,\n]", "|");

			if (result.length() > 63) {
				result = result.substring(0, 63);
			}
		}
		return result;
	}

	/**
	 * The key should include its '='. The first entry that starts with the key wins: "a=1,ab=2"
	 * with key "ab=" gives "2". The contains check is only a quick exit.
	 */
	public static String getParamValue(String param, String key) {
		String result = null;
		if ((TextUtils.isEmpty(param)) || (TextUtils.isEmpty(key)))
			return null;
		if (param.contains(key)) {
			String[] entries = param.split(",");
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].startsWith(key)) {
					result = entries[i].substring(key.length());
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Replaces any existing file and creates missing parent directories, then copies length bytes
	 * in 1024-byte chunks. Returns false for null or empty arguments and on any exception; the
	 * stream is closed in finally.
	 */
	public static boolean writeMemoryFile(MemoryFile m, long length,
			String saveFile) {
		boolean result = false;
		if ((m == null) || (TextUtils.isEmpty(saveFile))) {
			return result;
		}
		FileOutputStream fo = null;
		try {
			File file = new File(saveFile);
			if (file.exists()) {
				file.delete();
			}
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fo = new FileOutputStream(saveFile);
			byte[] buf = new byte[1024];
			int i = 0;
			while (i < length) {
				int readLen;
				readLen = length - i > 1024L ? 1024 : (int) (length - i);
				m.readBytes(buf, i, 0, readLen);
				fo.write(buf, 0, readLen);
				i += readLen;
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fo != null) {
					fo.close();
					fo = null;
				}
			} catch (Exception ex) {
			}
		}
		return result;
	}

	/**
	 * Only true/1 and false/0 are recognised; any other value keeps the default.
	 */
	public static boolean getBoolParam(String param, String key,
			boolean defaultValue) {
		boolean result = defaultValue;
		String v = getParamValue(param, key);
		if (!TextUtils.isEmpty(v)) {
			if ((v.equals("true")) || (v.equals("1")))
				result = true;
			else if ((v.equals("false")) || (v.equals("0"))) {
				result = false;
			}
		}
		return result;
	}
}
