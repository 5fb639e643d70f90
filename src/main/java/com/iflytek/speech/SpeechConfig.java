/*
 * Static settings shared by recognition and synthesis: the recording rate that SpeechRecognizer
 * sets, the synthesis rate, voice, speed, volume, and two extra values that TtsSession appends to
 * its params. Setters only store what they are given, and no value is checked here.
 */
package com.iflytek.speech;

/**
 * @brief 识别与合成的共用参数
 */
public class SpeechConfig {
	/**
	 * @brief 采样率：8000、11025、16000、22050Hz
	 */
	public enum RATE {
		rate8k(8000), rate11k(11025), rate16k(16000), rate22k(22050);

		/**
		 * SpeechRecognizer.setSampleRate copies this into gSampleRate.
		 */
		final int hz;

		RATE(int hz) {
			this.hz = hz;
		}
	}

	/** 识别的采样率，由SpeechRecognizer.setSampleRate设定 */
	static int gSampleRate = 16000;
	/**
	 * Kept apart from the recording rate; SynthesizerPlayer sizes its AudioBuffer with this one.
	 */
	private static int gTtsSampleRate = 16000;
	private static String gVoiceName = "female";
	private static int gSpeed = 50;
	private static int gVolume = 50;
	private static int gParamInt = 0;
	private static String gParamString = "";

	public static void setParamInt(int value) {
		gParamInt = value;
	}

	/** 整型参数，合成时以param_int=加入参数 */
	public static int getParamInt() {
		return gParamInt;
	}

	public static void setParamString(String param) {
		gParamString = param;
	}

	/** 字符串参数，合成时接在参数之后 */
	public static String getParamString() {
		return gParamString;
	}

	public static void setVolume(int volume) {
		gVolume = volume;
	}

	/** 语速：rate8k最慢为25，每档加25 */
	public static void setSpeechRate(RATE speed) {
		// The speed comes from the enum's ordinal, not its Hz: rate8k gives 25, rate11k 50,
		// rate16k 75 and rate22k 100.
		gSpeed = (speed.ordinal() + 1) * 25;
	}

	public static void setSampleRate(int sampleRate) {
		gTtsSampleRate = sampleRate;
	}

	public static void setVoiceName(String name) {
		gVoiceName = name;
	}

	public static int getSampleRate() {
		return gSampleRate;
	}

	public static int getTtsSampleRate() {
		return gTtsSampleRate;
	}

	public static String getVoiceName() {
		return gVoiceName;
	}

	public static int getSpeed() {
		return gSpeed;
	}

	public static int getVolume() {
		return gVolume;
	}

	public static int getPitch() {
		return 50;
	}

	/** 背景音，未设定 */
	public static String getBackgroundSound() {
		return "";
	}
}
