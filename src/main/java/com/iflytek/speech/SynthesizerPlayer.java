/*
 * Joins SpeechSynthesizer to AudioPlayer so text is heard while it is still being synthesized.
 * playText cancels any earlier run, makes a fresh AudioBuffer at the synthesis sample rate, and
 * gives the player and the synthesizer listener objects built on this instance.
 */
package com.iflytek.speech;

import android.content.Context;
import android.media.AudioManager;

import com.iflytek.audio.player.AudioBuffer;
import com.iflytek.audio.player.AudioPlayer;

/**
 * @brief 合成并播放文本，边合成边播放
 */
public class SynthesizerPlayer {
	final Context context;
	final SpeechSynthesizer synthesizer;
	SynthesizerPlayerListener listener = null;
	AudioBuffer audioBuffer = null;
	final AudioPlayer audioPlayer = new AudioPlayer();
	boolean playStarted = false;
	/** 开始播放前须缓冲的音频，毫秒 */
	int bufferThreshold = 500;
	int streamType = AudioManager.STREAM_MUSIC;

	/**
	 * @param appId 用户申请的AppId，如"appid=..."
	 */
	public SynthesizerPlayer(Context context, String appId) {
		this.context = context;
		synthesizer = SpeechSynthesizer.getInstance(context, appId);
	}

	/**
	 * @brief 合成并播放文本，之前的播放会被取消
	 */
	public void playText(String text, String params, SynthesizerPlayerListener listener) {
		// The cancel runs before the new state is set, so the earlier synthesis and playback are
		// gone before the fields are replaced.
		cancel();
		this.listener = listener;
		audioBuffer = new AudioBuffer(SpeechConfig.getTtsSampleRate());
		playStarted = false;
		audioPlayer.setListener(new PlayerEventListener(this));
		synthesizer.startSynthesis(text, params, new PlayerDataListener(this));
	}

	public void pause() {
		audioPlayer.pause();
	}

	public void resume() {
		audioPlayer.resume();
	}

	/**
	 * @brief 取消合成与播放
	 */
	public void cancel() {
		synthesizer.destroy();
		// Stopping the player clears its current thread, which drops that thread's queued
		// callbacks.
		audioPlayer.stop();
	}
}
