package com.iflytek.speech;

/**
 * @brief 合成播放的回调，均在主线程中调用
 */
public interface SynthesizerPlayerListener {
	/** 合成出一段：合成进度及该段的文本位置 */
	public void onBufferPercent(int percent, int beginPos, int endPos);

	/** 开始播放 */
	public void onPlayBegin();

	public void onPlayPaused();

	public void onPlayResumed();

	/** 播放经过一段：该段的合成进度及文本位置 */
	public void onPlayPercent(int percent, int beginPos, int endPos);

	/** 播放结束，error为null时整段文本已播完 */
	public void onEnd(SpeechError error);
}
