package com.iflytek.speech;

import java.util.ArrayList;

/**
 * @brief 识别过程的回调，均在主线程中调用
 */
public interface RecognizerListener {
	/** 检测到开始说话 */
	public void onBeginOfSpeech();

	/** 录到一段音频及其音量 */
	public void onBufferReceived(byte[] buffer, int volume);

	/** 说话结束，开始识别 */
	public void onEndOfSpeech();

	/** 识别结果，isLast为true时为最后一次 */
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/** 识别已取消 */
	public void onCancel();

	/** 识别结束，error为null时成功 */
	public void onEnd(SpeechError error);
}
