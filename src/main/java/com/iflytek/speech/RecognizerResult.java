/*
 * Holds one recognized text; SpeechRecognizer adds a result only when the text is non-empty.
 */
package com.iflytek.speech;

/**
 * @brief 一条识别结果
 */
public class RecognizerResult {
	/** 识别出的文本 */
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
