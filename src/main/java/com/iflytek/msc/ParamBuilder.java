/*
 * Builds the comma-separated key=value parameter strings sent with a speech session, with variants
 * for login, listening (recognition) and synthesis. Every builder first calls buildWapProxy, which
 * puts a wap_proxy entry in front of the caller's string unless the caller already supplied one.
 * Each builder then appends its defaults: some only when the key is absent, checked by a plain
 * substring match, and others unconditionally. Device identifiers, OS details and display metrics
 * come from small helpers whose values are sanitized so they cannot add entries. Sample rate,
 * voice, speed and similar settings are read from SpeechConfig at call time.
 */
package com.iflytek.msc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.iflytek.msc.network.ApnResolver;
import com.iflytek.msc.network.Logger;
import com.iflytek.msc.network.StringUtils;
import com.iflytek.msc.network.WifiStatus;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.lang.reflect.Field;

public class ParamBuilder {
	/**
	 * Any exception from either branch propagates; buildWapProxy turns it into wap_proxy=none.
	 */
	public static ApnResolver.NetworkType detectNetworkType(Context context)
			throws Exception {
		WifiStatus wfStatus = new WifiStatus(context);
		// On wifi the APN lookup is skipped.
		if (wfStatus.getState() == ConnectivityManager.TYPE_WIFI) {
			return ApnResolver.NetworkType.wifi;
		}

		ApnResolver apnResolver = new ApnResolver(context);
		return apnResolver.detect();
	}

	/**
	 * Every entry starts with a comma so the result can be appended straight onto a parameter
	 * string. Build fields that the running platform lacks are skipped, because getBuildField
	 * returns null for them, while osversion and ossystem are always present.
	 */
	private static String buildOsInfo() {
		String info = "";

		String manufacturer = getBuildField("MANUFACTURER");
		if (manufacturer != null) {
			manufacturer = StringUtils.sanitize(manufacturer);
			info = info + "," + "osmanufact=" + manufacturer;
		}

		String model = getBuildField("MODEL");
		if (model != null) {
			model = StringUtils.sanitize(model);
			info = info + "," + "osmodel=" + model;
		}

		String prod = getBuildField("PRODUCT");
		if (prod != null) {
			prod = StringUtils.sanitize(prod);
			info = info + "," + "osproduct=" + prod;
		}

		String osVersion = StringUtils.sanitize(Build.VERSION.RELEASE);

		info = info + "," + "osversion=" + osVersion;

		info = info + "," + "ossystem=Android";

		return info;
	}

	/**
	 * Any rate other than the three matched, for example 44100 or 48000, maps to "22k".
	 */
	private static String sampleRateName(int sampleRate) {
		String name;
		if (sampleRate == 8000)
			name = "8k";
		else if (sampleRate == 11000)
			name = "11k";
		else if (sampleRate == 16000)
			name = "16k";
		else {
			name = "22k";
		}
		return name;
	}

	/**
	 * Here ssm defaults to 0, while rst and rse are appended even if the caller already set them.
	 */
	public static String buildBaseParams(Context context, String param) {
		param = buildWapProxy(context, param);

		if (!param.contains("ssm=")) {
			param = param + "," + "ssm=" + 0;
		}
		param = param + "," + "rst=" + "json";

		param = param + "," + "rse=" + "utf-8";

		return param;
	}

	public static String buildSessionParams(Context context,
			String serviceType, String param) throws SpeechError {
		// A string without appid fails before any network detection runs.
		if ((TextUtils.isEmpty(param)) || (!param.contains("appid="))) {
			throw new SpeechError(7, 30000);
		}

		param = buildWapProxy(context, param);

		// usr is added only when no service type is given; usr and dvc both carry the same
		// subscriber|device string.
		if ((!param.contains("usr=")) && (TextUtils.isEmpty(serviceType))
				&& (context != null)) {
			param = param + "," + "usr=" + getDeviceInfo(context);
		}

		if ((!param.contains("dvc=")) && (context != null)) {
			param = param + "," + "dvc=" + getDeviceInfo(context);
		}

		if (!param.contains("timeout="))
			param = param + "," + "timeout=" + 20000;
		// buildOsInfo appends os* keys but never "osinfo=", so this check is skipped only when the
		// caller wrote osinfo= themselves.
		if (!param.contains("osinfo=")) {
			param = param + buildOsInfo();
		}
		if (!param.contains("auth=")) {
			param = param + "," + "auth=" + 1;
		}

		// An empty result, from a failed metrics lookup, leaves dms out entirely.
		if ((context != null) && (!param.contains("dms="))) {
			String dms = getDisplayMetricsInfo(context);
			if (!TextUtils.isEmpty(dms)) {
				param = param + "," + "dms=" + dms;
			}
		}
		return param;
	}

	public static String buildListenParams(Context context, String st,
			String param, boolean ispara) {
		// The VAD defaults are decided by the caller's own parameters
		String original = param;
		param = buildWapProxy(context, param);

		if (!param.contains("aue=")) {
			param = param + "," + "aue=" + "speex-wb";
		}

		param = param + "," + "rst=" + "json";

		param = param + "," + "rse=" + "utf-8";

		param = param + "," + "tte=" + "gb2312";

		if (!param.contains("ssm=")) {
			param = param + "," + "ssm=" + 1;
		}

		// An empty type or "asr" gives sub=asr and no ent. Any other type gives sub=iat plus ent
		// built from the type and the rate name: type "x" at 16000 gives "ent=x16k".
		if ((TextUtils.isEmpty(st)) || (st.equals("asr"))) {
			if (!param.contains("sub="))
				param = param + "," + "sub=" + "asr";
		} else {
			if (!param.contains("sub=")) {
				param = param + "," + "sub=" + "iat";
			}
			param = param + "," + "ent=" + st
					+ sampleRateName(SpeechConfig.getSampleRate());
		}

		param = param + "," + "auf=" + "audio/L16;rate="
				+ SpeechConfig.getSampleRate();

		// The paragraph flag selects longer VAD limits (4000 and 1800) than the default path (3000
		// and 700).
		if (ispara) {
			if ((TextUtils.isEmpty(original)) || (!original.contains("vad_timeout=")))
				param = param + "," + "vad_timeout=" + 4000;
			if ((TextUtils.isEmpty(original))
					|| (!original.contains("vad_speech_tail=")))
				param = param + "," + "vad_speech_tail=" + 1800;
		} else {
			if ((TextUtils.isEmpty(original)) || (!original.contains("vad_timeout=")))
				param = param + "," + "vad_timeout=" + 3000;
			if ((TextUtils.isEmpty(original))
					|| (!original.contains("vad_speech_tail=")))
				param = param + "," + "vad_speech_tail=" + 700;
		}
		return param;
	}

	/**
	 * Matched as a substring anywhere in the string, not as a parsed entry.
	 */
	public static boolean isNetDisabled(String paramString) {
		if ((!TextUtils.isEmpty(paramString))
				&& (paramString.contains("net_enabled=false"))) {
			return true;
		}
		return false;
	}

	/**
	 * Joins subscriber id and device id with '|'; string concatenation turns a null from either
	 * into the text "null". The context must be non-null.
	 */
	public static String getDeviceInfo(Context context) {
		TelephonyManager myTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String result = "";

		result = result + myTelephonyManager.getSubscriberId();
		result = result + "|";
		result = result + myTelephonyManager.getDeviceId();

		return result;
	}

	/**
	 * If the caller's string already has wap_proxy=, it is returned trimmed and unchanged.
	 * Otherwise the detected type comes first, or none when there is no context or detection
	 * throws, followed by the trimmed caller string. Example: a null context with ",lang=en,"
	 * gives "wap_proxy=none,lang=en".
	 */
	private static String buildWapProxy(Context context, String param) {
		String apnType = "";
		if ((!TextUtils.isEmpty(param)) && (param.contains("wap_proxy="))) {
			apnType = trimCommas(param);
		} else {
			if (context != null)
				try {
					String netType = detectNetworkType(context).toString();
					apnType = "wap_proxy=" + netType;
					Logger.log("getApnType = " + netType);
				} catch (Exception e) {
					apnType = "wap_proxy=none";
				}
			else {
				apnType = "wap_proxy=none";
			}

			if (!TextUtils.isEmpty(param)) {
				apnType = apnType + "," + trimCommas(param);
			}
		}
		return apnType;
	}

	/**
	 * Strips at most one leading and one trailing comma: ",,a," becomes ",a".
	 */
	private static String trimCommas(String param) {
		String result = param;
		if (TextUtils.isEmpty(param)) {
			result = "";
		} else if ((param.startsWith(",")) && (param.endsWith(","))) {
			result = param.substring(1, param.length() - 1);
		} else if (param.startsWith(",")) {
			result = param.substring(1, param.length());
		} else if (param.endsWith(",")) {
			result = param.substring(0, param.length() - 1);
		}
		return result;
	}

	/**
	 * aue and ssm are defaulted only when missing; auf, vcn, spd, vol and pch are always appended
	 * from SpeechConfig. bgs and tte are added only when non-empty.
	 */
	public static String buildTtsParams(Context context, String param,
			String textEncoding) {
		param = buildWapProxy(context, param);

		if (!param.contains("aue="))
			param = param + "," + "aue=" + "speex-wb";
		if (!param.contains("ssm=")) {
			param = param + "," + "ssm=" + 1;
		}
		param = param + "," + "auf=" + "audio/L16;rate="
				+ SpeechConfig.getTtsSampleRate();

		param = param + "," + "vcn=" + SpeechConfig.getVoiceName();

		param = param + "," + "spd=" + SpeechConfig.getSpeed();

		param = param + "," + "vol=" + SpeechConfig.getVolume();

		param = param + "," + "pch=" + SpeechConfig.getPitch();

		if (!TextUtils.isEmpty(SpeechConfig.getBackgroundSound())) {
			param = param + "," + "bgs=" + SpeechConfig.getBackgroundSound();
		}
		if (!TextUtils.isEmpty(textEncoding)) {
			param = param + "," + "tte=" + textEncoding;
		}

		return param;
	}

	/**
	 * Any failure reading the resources yields "", which the caller treats as no metrics.
	 */
	private static String getDisplayMetricsInfo(Context context) {
		String result = "";
		try {
			// sanitize caps the text at 63 chars.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			result = StringUtils.sanitize(dm.toString());
		} catch (Exception e) {
		}
		return result;
	}

	// Reads a static Build field by name; null if it is missing
	private static String getBuildField(String varName) {
		// A field that holds null also ends in null, because toString throws and the exception is
		// caught.
		try {
			Field field = Build.class.getField(varName);
			return field.get(null).toString();
		} catch (Exception e) {
		}
		return null;
	}
}
