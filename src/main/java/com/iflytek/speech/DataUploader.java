/*
 * Uploads a byte array to the engine in 4096-byte chunks on a new thread and reports progress as
 * message codes to a handler on the main looper. The worker builds session and base params, checks
 * the network, begins the upload and then sends the chunks in order. cancel sets a flag that the
 * loop checks before each chunk. Each uploadData call replaces mUpload, so cancel reaches only the
 * latest upload.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.iflytek.msc.ParamBuilder;
import com.iflytek.resource.MscSetting;

import engine.SpeechEngine;

/**
 * @brief 在自己的线程中把一块数据分段上传到语音服务
 */
public class DataUploader {
	private static final int CHUNK_SIZE = 4096;

	private final Context mContext;
	private UploadListener mUpload = null;

	public DataUploader(Context context) {
		mContext = context;
	}

	/**
	 * @brief 上传数据
	 * @param dataName 数据名
	 * @param params 参数，须含appid
	 */
	public void uploadData(DataUploaderListener callback, String dataName, byte[] data, String params) {
		// The total size is fixed from the array now, and the loop uses it as its bound.
		final UploadListener upload = new UploadListener(callback, data.length);
		mUpload = upload;
		new Thread(() -> upload.run(dataName, data, params)).start();
	}

	/**
	 * @brief 取消上传，回调onCancel
	 */
	public void cancel() {
		if (mUpload != null) {
			mUpload.mCancelled = true;
		}
	}

	/**
	 * @brief 上传进度：消息0 结束，1 已连接，2 已上传一段，3 已取消
	 */
	class UploadListener {
		final DataUploaderListener callback;
		volatile int uploadedSize = 0;
		final int totalSize;
		volatile boolean mCancelled = false;
		private final UploadMessageHandler mHandler;

		UploadListener(DataUploaderListener callback, int totalSize) {
			this.callback = callback;
			this.totalSize = totalSize;
			mHandler = new UploadMessageHandler(this, Looper.getMainLooper());
		}

		void run(String dataName, byte[] data, String params) {
			try {
				String param = ParamBuilder.buildSessionParams(mContext, null, params);
				param = ParamBuilder.buildBaseParams(mContext, param);
				MscSetting.checkNetwork(mContext, param);
				SpeechEngine.beginUpload(dataName);
				Message.obtain(mHandler, 1).sendToTarget();
				// Chunks are sent in order; for example 10000 bytes go as 4096, 4096 and then the
				// 1808-byte remainder.
				for (int offset = 0; offset < totalSize; offset += CHUNK_SIZE) {
					// Cancellation is seen only between chunks, so a chunk already handed to the
					// engine finishes first.
					if (mCancelled) {
						Message.obtain(mHandler, 3).sendToTarget();
						return;
					}
					int length = Math.min(CHUNK_SIZE, totalSize - offset);
					SpeechEngine.upload(dataName, data, offset, length);
					uploadedSize += length;
					Message.obtain(mHandler, 2).sendToTarget();
				}
				Message.obtain(mHandler, 0).sendToTarget();
			} catch (SpeechError e) {
				// A SpeechError from the params, the network check or the engine ends the upload
				// with message 0 carrying that error.
				Message.obtain(mHandler, 0, e).sendToTarget();
			}
		}
	}
}
