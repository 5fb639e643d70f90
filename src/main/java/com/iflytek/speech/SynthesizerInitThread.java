/*
 * Starts the synthesis engine on a background thread, so the caller is not held while
 * TtsEngine.start builds the session params.
 */
package com.iflytek.speech;

import com.iflytek.msc.tts.TtsEngine;

/**
 * @brief 在后台以SpeechSynthesizer的AppId启动合成引擎
 */
class SynthesizerInitThread extends Thread {
	private final SpeechSynthesizer mSynthesizer;

	SynthesizerInitThread(SpeechSynthesizer synthesizer) {
		mSynthesizer = synthesizer;
	}

	@Override
	public void run() {
		TtsEngine.start(mSynthesizer.context, SpeechSynthesizer.getAppId());
	}
}
