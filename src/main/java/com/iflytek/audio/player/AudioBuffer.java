package com.iflytek.audio.player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * @brief 合成音频的缓冲：PCM及每段对应的文本位置和合成进度
 */
public class AudioBuffer {
	private final int mRate;
	private final ByteArrayOutputStream mData = new ByteArrayOutputStream();
	/** 每段：{结束字节, 进度, 文本起始位置, 文本结束位置} */
	private final ArrayList<int[]> mPieces = new ArrayList<int[]>();

	public AudioBuffer(int sampleRate) {
		mRate = sampleRate;
	}

	public synchronized void write(ArrayList<byte[]> buffer, int percent, int beginPos, int endPos)
			throws IOException {
		for (byte[] data : buffer) {
			mData.write(data);
		}
		mPieces.add(new int[] { mData.size(), percent, beginPos, endPos });
	}

	/**
	 * @brief 已缓冲threshold毫秒的音频，或整段文本都已合成
	 */
	public synchronized boolean isReady(int threshold) {
		return mData.size() >= (long) mRate * 2 * threshold / 1000 || isComplete();
	}

	synchronized boolean isComplete() {
		return !mPieces.isEmpty() && mPieces.get(mPieces.size() - 1)[1] == 100;
	}

	int getSampleRate() {
		return mRate;
	}

	synchronized int size() {
		return mData.size();
	}

	/** 从pos起最多length字节 */
	synchronized byte[] read(int pos, int length) {
		byte[] all = mData.toByteArray();
		byte[] data = new byte[Math.min(length, all.length - pos)];
		System.arraycopy(all, pos, data, 0, data.length);
		return data;
	}

	/** 第index段，没有时为null */
	synchronized int[] piece(int index) {
		return index < mPieces.size() ? mPieces.get(index) : null;
	}
}
