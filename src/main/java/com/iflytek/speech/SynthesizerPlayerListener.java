/*
 * Two progress streams: onBufferPercent follows synthesis and onPlayPercent follows playback, each
 * with a percent and a text range.
 */
package com.iflytek.speech;

/**
 * @brief 合成播放的回调，均在主线程中调用；percent为合成进度，beginPos、endPos为该段的文本位置；
 * onEnd的error为null时整段文本已播完
 */
public interface SynthesizerPlayerListener {
	public void onBufferPercent(int percent, int beginPos, int endPos);

	public void onPlayBegin();

	public void onPlayPaused();

	public void onPlayResumed();

	public void onPlayPercent(int percent, int beginPos, int endPos);

	public void onEnd(SpeechError error);
}
