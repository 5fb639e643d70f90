/*
 * Callbacks for an upload's connection, its per-chunk progress in uploaded and total bytes, its
 * end and its cancel.
 */
package com.iflytek.speech;

/**
 * @brief 数据上传的回调，均在主线程中调用；onEnd的error为null时成功
 */
public interface DataUploaderListener {
	public void onEnd(SpeechError error);

	public void onConnected();

	public void onDataUploaded(int uploaded, int total);

	public void onCancel();
}
