/*
 * Collects synthesized 16-bit PCM in one growing array and records, per write, the byte offset
 * where that write ends together with its percent and text range. Writers append under the object
 * lock, while a player reads byte ranges and walks the pieces by index to learn how far the text
 * has played.
 */
package com.iflytek.audio.player;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @brief 合成音频的缓冲：PCM及每段对应的文本位置和合成进度
 */
public class AudioBuffer {
	private final int mRate;
	private byte[] mData = new byte[0];
	private int mSize = 0;
	/** 每段：{结束字节, 进度, 文本起始位置, 文本结束位置} */
	private final ArrayList<int[]> mPieces = new ArrayList<int[]>();

	public AudioBuffer(int sampleRate) {
		mRate = sampleRate;
	}

	public synchronized void write(ArrayList<byte[]> buffer, int percent, int beginPos, int endPos)
			throws IOException {
		for (byte[] data : buffer) {
			if (mSize + data.length > mData.length) {
				// Capacity at least doubles, so appends stay cheap: from empty, 3000 bytes gives
				// length 3000, and a further 3000 gives max(6000, 6000).
				mData = Arrays.copyOf(mData, Math.max(mSize + data.length, mData.length * 2));
			}
			System.arraycopy(data, 0, mData, mSize, data.length);
			mSize += data.length;
		}
		// The stored end byte is cumulative, so a piece counts as played once the play position
		// reaches it.
		mPieces.add(new int[] { mSize, percent, beginPos, endPos });
	}

	/**
	 * @brief 已缓冲threshold毫秒的音频，或整段文本都已合成
	 */
	public synchronized boolean isReady(int threshold) {
		// One ms of 16-bit mono is rate*2/1000 bytes, so 16000 Hz and 500 ms need 16000 bytes; the
		// long cast keeps the product from overflowing.
		return mSize >= (long) mRate * 2 * threshold / 1000 || isComplete();
	}

	synchronized boolean isComplete() {
		return !mPieces.isEmpty() && mPieces.get(mPieces.size() - 1)[1] == 100;
	}

	int getSampleRate() {
		return mRate;
	}

	synchronized int size() {
		return mSize;
	}

	/** 从pos起最多length字节 */
	synchronized byte[] read(int pos, int length) {
		// The end is clamped to the filled size, and pos must not exceed size().
		return Arrays.copyOfRange(mData, pos, Math.min(pos + length, mSize));
	}

	/** 第index段，没有时为null */
	synchronized int[] piece(int index) {
		return index < mPieces.size() ? mPieces.get(index) : null;
	}
}
