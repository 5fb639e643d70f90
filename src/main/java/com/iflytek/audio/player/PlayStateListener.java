package com.iflytek.audio.player;

import com.iflytek.speech.SpeechError;

/**
 * @brief 播放状态的回调，均在主线程中调用
 */
public interface PlayStateListener {
	public void onPaused();

	public void onResumed();

	/** 播放失败 */
	public void onError(SpeechError error);

	/** 整段文本已播放完 */
	public void onCompleted();

	/** 播放进度经过一段文本：该段的合成进度及文本位置 */
	public void onPercent(int percent, int beginPos, int endPos);
}
