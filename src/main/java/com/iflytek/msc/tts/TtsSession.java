package com.iflytek.msc.tts;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.msc.ParamBuilder;
import com.iflytek.msc.network.StringUtils;
import com.iflytek.resource.MscSetting;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SynthesizerListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import engine.SpeechEngine;

/**
 * One synthesis: the engine speaks the text a piece at a time on the session's own thread.
 */
public class TtsSession {
	/** Longest piece without a sentence mark. */
	private static final int PIECE_LENGTH = 8;
	/**
	 * Both ASCII and full-width marks; a piece ends right after one of them.
	 */
	private static final String SENTENCE_MARKS = ",.!?;，。！？；、";

	/** Bytes of text sent and of audio received in the last session. */
	public static int upFlow = 0;
	public static int downFlow = 0;

	private final Context mContext;
	private volatile boolean mCancelled = false;

	public TtsSession(Context context) {
		mContext = context;
	}

	/**
	 * Starts the engine if needed, then synthesizes on a new thread: onBegin, onBuffer for each
	 * piece, onEnd(null); onEnd(error) when the engine could not start or the network check fails.
	 */
	public void start(final String text, final String params, final SynthesizerListener listener) {
		// May block the caller's thread; its error is reported from the new thread, so onEnd never
		// comes from the caller's thread.
		final SpeechError error = TtsEngine.start(mContext, SpeechSynthesizer.getAppId());
		new Thread() {
			@Override
			public void run() {
				if (error != null) {
					listener.onEnd(error);
					return;
				}
				String param = params;
				if (!TextUtils.isEmpty(SpeechConfig.getParamString())) {
					// Global params go after the caller's, joined by a comma.
					param = TextUtils.isEmpty(param) ? SpeechConfig.getParamString()
							: param + "," + SpeechConfig.getParamString();
				}
				param = ParamBuilder.buildTtsParams(mContext, param, "utf-8") + ",param_int="
						+ SpeechConfig.getParamInt();
				try {
					MscSetting.checkNetwork(mContext, param);
				} catch (SpeechError e) {
					listener.onEnd(e);
					return;
				}
				String auf = StringUtils.getParamValue(param, "auf=");
				// Takes the digits after rate= in the auf value; audio/L16;rate=16000 gives 16000.
				int rate = Integer.parseInt(auf.substring(auf.indexOf("rate=") + 5));
				int volume = StringUtils.getIntParam(param, "vol=", 50);

				// Shared by all sessions, and reset only after the network check, so a session
				// that fails to start keeps the last counts.
				upFlow = 0;
				downFlow = 0;
				// A cancel before this point ends the session with neither onBegin nor onEnd.
				if (mCancelled) {
					return;
				}
				listener.onBegin();
				int begin = 0;
				while (begin < text.length()) {
					// Every piece has at least one character, so the loop always advances.
					int end = begin + 1;
					// Stops after a mark, at PIECE_LENGTH characters or at the end; "ab,cdefghijk"
					// gives "ab,", "cdefghij", "k".
					while (end < text.length() && end - begin < PIECE_LENGTH
							&& SENTENCE_MARKS.indexOf(text.charAt(end - 1)) < 0) {
						end++;
					}
					String piece = text.substring(begin, end);
					byte[] pcm = SpeechEngine.synthesize(piece, rate, volume);
					// Checked after each engine call, which can take long, so a cancel drops the
					// piece just made.
					if (mCancelled) {
						return;
					}
					// Text counts in UTF-8 bytes, audio in PCM bytes.
					int up = piece.getBytes(StandardCharsets.UTF_8).length;
					upFlow += up;
					downFlow += pcm.length;
					TtsEngine.count(up, pcm.length);
					ArrayList<byte[]> buffer = new ArrayList<byte[]>();
					buffer.add(pcm);
					// Percent of characters through end, rounded down; end 3 of 12 gives 25, and
					// the last piece always gives 100. Empty text gives onBegin and onEnd(null)
					// with no onBuffer.
					listener.onBuffer(buffer, end * 100 / text.length(), begin, end);
					begin = end;
				}
				if (!mCancelled) {
					listener.onEnd(null);
				}
			}
		}.start();
	}

	/** Stops the synthesis; no further calls reach the listener. */
	public void cancel() {
		// Seen only at the thread's checks; an engine call under way finishes first.
		mCancelled = true;
	}
}
