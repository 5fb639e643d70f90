/*
 * Records from the microphone on a Session thread, detects speech by loudness, and hands the
 * recorded PCM to SpeechEngine.recognize. startListening builds the params, checks the network and
 * reads the no-speech timeout and the speech tail before starting the thread. stopListening and
 * cancel only set flags that the recording loop reads after each block. Callbacks go through the
 * main looper and are dropped once the session is cancelled. mSession holds the current session
 * and is cleared by cancel or by that session's final onEnd.
 */
package com.iflytek.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.msc.ParamBuilder;
import com.iflytek.msc.network.StringUtils;
import com.iflytek.resource.MscSetting;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import engine.SpeechEngine;

/**
 * @brief 语音识别：录音、端点检测，并把录到的语音交给识别引擎
 */
public class SpeechRecognizer {
	/** 音量达到此值的录音块算作说话 */
	private static final int SPEECH_LEVEL = 300;

	private final Context mContext;
	private final String mInitParams;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private Session mSession = null;

	private SpeechRecognizer(Context context, String initParams) {
		mContext = context;
		mInitParams = initParams;
	}

	/**
	 * @brief 创建识别对象
	 * @param initParams 初始化参数，须含appid
	 */
	public static SpeechRecognizer createRecognizer(Context context, String initParams) {
		return new SpeechRecognizer(context, initParams);
	}

	/**
	 * @brief 设定录音的采样率
	 */
	public void setSampleRate(SpeechConfig.RATE rate) {
		SpeechConfig.gSampleRate = rate.hz;
	}

	/**
	 * @brief 开始录音识别，回调在主线程中进行
	 * @param serviceType 服务类型（引擎名）
	 * @param params 识别参数
	 * @param grammar 语法，可为null
	 */
	public void startListening(RecognizerListener listener, String serviceType, String params, String grammar) {
		// mSession is set before the params are built, so even a session that fails to start is
		// the one cancel acts on until its onEnd runs.
		Session session = new Session(listener);
		mSession = session;
		try {
			String sessionParams = ParamBuilder.buildSessionParams(mContext, serviceType, mInitParams);
			String listenParams = ParamBuilder.buildListenParams(mContext, serviceType, params,
					StringUtils.getBoolParam(params, "ispara=", false));
			MscSetting.checkNetwork(mContext, sessionParams + "," + listenParams);
			// When the listen params lack these keys, the session waits 3000 ms for speech and
			// ends after 700 ms of quiet.
			session.mTimeout = StringUtils.getIntParam(listenParams, "vad_timeout=", 3000);
			session.mTail = StringUtils.getIntParam(listenParams, "vad_speech_tail=", 700);
			session.start();
		} catch (SpeechError e) {
			// Start errors reach the listener through the same posted onEnd and are never thrown
			// to the caller.
			session.end(e);
		}
	}

	/**
	 * @brief 结束录音，识别已录到的语音
	 */
	public void stopListening() {
		if (mSession != null) {
			mSession.mStopped = true;
		}
	}

	/**
	 * @brief 取消识别，丢弃录音，回调onCancel
	 */
	public void cancel() {
		Session session = mSession;
		mSession = null;
		// The flag check limits onCancel to one call per session; onCancel runs on the caller's
		// thread rather than being posted.
		if (session != null && !session.mCancelled) {
			session.mCancelled = true;
			session.mStopped = true;
			session.mListener.onCancel();
		}
	}

	private class Session extends Thread {
		final RecognizerListener mListener;
		/**
		 * The rate is read when the session is made, so a later setSampleRate affects only later
		 * sessions.
		 */
		final int mRate = SpeechConfig.getSampleRate();
		int mTimeout;
		int mTail;
		volatile boolean mStopped = false;
		volatile boolean mCancelled = false;

		Session(RecognizerListener listener) {
			mListener = listener;
		}

		/** 在主线程中回调；取消后不再回调 */
		void post(Runnable call) {
			mMainHandler.post(() -> {
				if (!mCancelled) {
					call.run();
				}
			});
		}

		/** 最后的回调：此后cancel不再回调onCancel */
		void end(SpeechError error) {
			post(() -> {
				// mSession is cleared only if no newer session has replaced it, so a late onEnd
				// cannot detach a newer session.
				if (mSession == this) {
					mSession = null;
				}
				mListener.onEnd(error);
			});
		}

		@Override
		public void run() {
			// Each block is 100 ms of 16-bit mono: at 16000 Hz, 1600 samples or 3200 bytes.
			byte[] buffer = new byte[mRate / 10 * 2];
			ByteArrayOutputStream speech = new ByteArrayOutputStream();
			AudioRecord record = null;
			try {
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, mRate, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						Math.max(buffer.length, AudioRecord.getMinBufferSize(mRate,
								AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
				record.startRecording();
				long samples = 0;
				long quiet = 0;
				boolean speaking = false;
				while (!mStopped) {
					int n = record.read(buffer, 0, buffer.length);
					if (n < 0) {
						throw new IllegalStateException("AudioRecord.read " + n);
					}
					speech.write(buffer, 0, n);
					samples += n / 2;
					long sum = 0;
					for (int i = 0; i + 1 < n; i += 2) {
						// Decodes a little-endian signed 16-bit sample; the short cast restores
						// the sign.
						int v = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
						sum += v * v;
					}
					// Root mean square of the block; samples alternating at plus and minus 400
					// give level 400, which reaches SPEECH_LEVEL.
					int level = n < 2 ? 0 : (int) Math.sqrt(sum / (n / 2));
					// The block is copied because the next read reuses buffer while the post
					// waits.
					final byte[] data = Arrays.copyOf(buffer, n);
					// Volume is level/500 capped at 30, so level 400 gives 0 and 15000 or more
					// gives 30.
					final int volume = Math.min(30, level / 500);
					post(() -> mListener.onBufferReceived(data, volume));
					if (level >= SPEECH_LEVEL) {
						quiet = 0;
						if (!speaking) {
							speaking = true;
							post(() -> mListener.onBeginOfSpeech());
						}
					} else if (speaking) {
						// Quiet counts only after speech has begun; at 16000 Hz with a 700 ms
						// tail, 11200 quiet samples end the recording.
						quiet += n / 2;
						if (quiet * 1000 / mRate >= mTail) {
							break;
						}
					} else if (samples * 1000 / mRate >= mTimeout) {
						end(new SpeechError(0, 10118));
						return;
					}
				}
			} catch (RuntimeException e) {
				// Recorder failures reach the listener as code 20006.
				end(new SpeechError(6, 30000));
				return;
			} finally {
				if (record != null) {
					record.release();
				}
			}
			// A cancel during recording skips recognition, while stopListening alone falls through
			// and recognizes what was kept.
			if (mCancelled) {
				return;
			}
			post(() -> mListener.onEndOfSpeech());
			String text = SpeechEngine.recognize(speech.toByteArray(), speech.size(), mRate);
			ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
			// An empty text yields an empty list, which is still delivered with isLast true.
			if (text.length() > 0) {
				results.add(new RecognizerResult(text));
			}
			post(() -> mListener.onResults(results, true));
			end(null);
		}
	}
}
