package com.iflytek.speech;

import java.util.ArrayList;

/**
 * @brief 合成过程的回调
 */
public interface SynthesizerListener {
	/** 合成开始 */
	public void onBegin();

	/**
	 * @brief 合成出一段音频
	 * @param buffer PCM音频
	 * @param percent 已合成文本的百分比，最后一段为100
	 * @param beginPos 该段在文本中的起始位置
	 * @param endPos 该段在文本中的结束位置
	 */
	public void onBuffer(ArrayList<byte[]> buffer, int percent, int beginPos, int endPos);

	/** 合成结束，error为null时成功 */
	public void onEnd(SpeechError error);
}
