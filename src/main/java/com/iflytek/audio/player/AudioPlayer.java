/*
 * Plays an AudioBuffer through a streaming AudioTrack on a PlayThread and keeps waiting while
 * synthesis is still filling the buffer. play stops the previous thread and starts a new one, and
 * mThread marks the only current thread. stop clears mThread; the thread sees that on its next
 * loop and releases the track. pause and resume flip a volatile flag that the loop polls.
 * Callbacks are posted to the main looper and dropped once their thread is no longer current.
 */
package com.iflytek.audio.player;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.speech.SpeechError;

/**
 * @brief 在自己的线程中用AudioTrack播放AudioBuffer，合成未结束时等待更多音频
 */
public class AudioPlayer {
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private PlayStateListener mListener = null;
	private volatile PlayThread mThread = null;

	public void setListener(PlayStateListener listener) {
		mListener = listener;
	}

	public void play(AudioBuffer buffer, int streamType) {
		// Clearing mThread first makes the old thread end its loop and drop its queued callbacks.
		stop();
		mThread = new PlayThread(buffer, streamType);
		mThread.start();
	}

	public void pause() {
		PlayThread thread = mThread;
		if (thread != null && !thread.mPaused) {
			thread.mPaused = true;
			thread.post(() -> mListener.onPaused());
		}
	}

	public void resume() {
		PlayThread thread = mThread;
		if (thread != null && thread.mPaused) {
			thread.mPaused = false;
			thread.post(() -> mListener.onResumed());
		}
	}

	/** 停止播放，此后不再回调 */
	public void stop() {
		mThread = null;
	}

	private class PlayThread extends Thread {
		final AudioBuffer mBuffer;
		final int mStreamType;
		volatile boolean mPaused = false;

		PlayThread(AudioBuffer buffer, int streamType) {
			mBuffer = buffer;
			mStreamType = streamType;
		}

		/** 在主线程中回调，播放已停止时不再回调 */
		void post(Runnable call) {
			mMainHandler.post(() -> {
				if (mThread == this && mListener != null) {
					call.run();
				}
			});
		}

		@Override
		public void run() {
			AudioTrack track = null;
			try {
				int rate = mBuffer.getSampleRate();
				int size = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				track = new AudioTrack(mStreamType, rate, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(size, rate / 5), AudioTrack.MODE_STREAM);
				track.play();
				int pos = 0;
				int piece = 0;
				while (mThread == this) {
					// The loop sleeps 20 ms both while paused and while it has caught up with a
					// buffer whose last piece is not yet at 100 percent.
					if (mPaused || (pos >= mBuffer.size() && !mBuffer.isComplete())) {
						Thread.sleep(20);
						continue;
					}
					// Completion is reported only once every buffered byte is written and the
					// buffer is complete.
					if (pos >= mBuffer.size()) {
						post(() -> mListener.onCompleted());
						break;
					}
					byte[] data = mBuffer.read(pos, 4096);
					int written = track.write(data, 0, data.length);
					if (written < 0) {
						throw new IllegalStateException("AudioTrack.write " + written);
					}
					pos += written;
					// Reports every piece whose end byte the position has passed, advancing the
					// shared index: with pieces ending at 3000 and 6000, pos 4096 reports only the
					// first.
					for (int[] p = mBuffer.piece(piece); p != null && p[0] <= pos; p = mBuffer.piece(++piece)) {
						final int[] played = p;
						post(() -> mListener.onPercent(played[1], played[2], played[3]));
					}
				}
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				// Track failures reach the listener as code 20015; an interrupt ends the thread
				// with no callback.
				post(() -> mListener.onError(new SpeechError(15, 30000)));
			} finally {
				if (track != null) {
					track.release();
				}
			}
		}
	}
}
