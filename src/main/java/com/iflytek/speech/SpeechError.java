/*
 * An exception carrying a local error number and an engine code. getErrorCode prefers the engine
 * code, and getErrorDesc maps the known codes to short texts.
 */
package com.iflytek.speech;

/**
 * @brief 语音服务错误：本地错误号及引擎返回的错误码（无引擎错误码时为30000）
 */
public class SpeechError extends Exception {
	private static final int NO_ENGINE_CODE = 30000;

	private final int mErrorNum;
	private final int mEngineCode;

	public SpeechError(int errorNum, int engineCode) {
		mErrorNum = errorNum;
		mEngineCode = engineCode;
	}

	/**
	 * @brief 错误码：有引擎错误码时返回它，否则为20000加本地错误号
	 */
	public int getErrorCode() {
		// For example SpeechError(1, 30000) gives 20001, while SpeechError(0, 10118) gives 10118.
		return mEngineCode != NO_ENGINE_CODE ? mEngineCode : 20000 + mErrorNum;
	}

	/**
	 * @brief 错误码的简短描述
	 */
	public String getErrorDesc() {
		switch (getErrorCode()) {
		case 20001:
			return "网络不可用";
		case 20002:
			return "网络连接超时";
		case 20006:
			return "录音失败";
		case 20007:
			return "参数错误：缺少appid";
		case 20008:
			return "没有识别结果";
		case 20014:
			return "音频缓冲写入失败";
		case 20015:
			return "音频播放失败";
		case 10114:
			return "服务响应超时";
		case 10118:
			return "没有检测到说话";
		default:
			return "错误码 " + getErrorCode();
		}
	}
}
