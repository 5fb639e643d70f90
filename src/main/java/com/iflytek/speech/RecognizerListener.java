/*
 * Callbacks that SpeechRecognizer posts from its session; onResults comes once, with isLast true,
 * just before a successful onEnd, and after cancel only onCancel arrives.
 */
package com.iflytek.speech;

import java.util.ArrayList;

/**
 * @brief 识别过程的回调，均在主线程中调用：录音块及音量、开始说话、说话结束、结果、结束（error为null时成功）或取消
 */
public interface RecognizerListener {
	public void onBeginOfSpeech();

	public void onBufferReceived(byte[] buffer, int volume);

	public void onEndOfSpeech();

	public void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	public void onCancel();

	public void onEnd(SpeechError error);
}
