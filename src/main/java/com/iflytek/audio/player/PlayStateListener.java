/*
 * Playback events that AudioPlayer posts, delivered only while the posting thread is still
 * current.
 */
package com.iflytek.audio.player;

import com.iflytek.speech.SpeechError;

/**
 * @brief 播放状态的回调，均在主线程中调用；onPercent在播放经过一段文本时，onCompleted在整段文本播完时
 */
public interface PlayStateListener {
	public void onPaused();

	public void onResumed();

	public void onError(SpeechError error);

	public void onCompleted();

	public void onPercent(int percent, int beginPos, int endPos);
}
