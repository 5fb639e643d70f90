/*
 * A Handler on the given looper that relays synthesis messages to the forwarder's lsnr listener by
 * message code.
 */
package com.iflytek.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * @brief 在主线程中把合成消息转给用户的listener：1 结束，2 开始，3 音频数据
 */
class SynthesizerCallbackHandler extends Handler {
	private final SpeechSynthesizer.ListenerForwarder mForwarder;

	SynthesizerCallbackHandler(SpeechSynthesizer.ListenerForwarder forwarder, Looper looper) {
		super(looper);
		mForwarder = forwarder;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// Codes other than 1, 2 and 3 are ignored.
		switch (msg.what) {
		case 1:
			mForwarder.lsnr.onEnd((SpeechError) msg.obj);
			break;
		case 2:
			mForwarder.lsnr.onBegin();
			break;
		case 3:
			// The audio list travels in obj, the percent in the message Bundle under "percent",
			// and the text range in arg1 and arg2.
			mForwarder.lsnr.onBuffer((ArrayList<byte[]>) msg.obj, msg.getData().getInt("percent"), msg.arg1, msg.arg2);
			break;
		}
	}
}
