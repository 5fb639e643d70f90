package com.iflytek.speech;

/**
 * @brief 数据上传的回调，均在主线程中调用
 */
public interface DataUploaderListener {
	/** 上传结束，error为null时成功 */
	public void onEnd(SpeechError error);

	/** 已连上服务 */
	public void onConnected();

	/** 已上传uploaded字节，共total字节 */
	public void onDataUploaded(int uploaded, int total);

	/** 上传已取消 */
	public void onCancel();
}
