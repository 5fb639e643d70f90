/*
 * SpeechRecognizer is driven through Robolectric's shadow microphone, which is fed SpeechEngine
 * tone PCM. The tests check the order of callbacks, that every recorded callback runs on the main
 * looper, the error code for each failure setup, and cancel. microphone is public and static so
 * that RemoteVAFSampleActivityTest can feed the same microphone.
 */
package com.iflytek.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.iflytek.Await;
import com.iflytek.resource.MscSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import engine.SpeechEngine;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<>();
	/**
	 * Highest volume passed to onBufferReceived, which shows that levels were reported.
	 */
	private int maxVolume = 0;

	/** Robolectric's microphone plays 0.5 s of silence, this 16 kHz PCM, then silence, in real time. */
	public static void microphone(byte[] speech) {
		// copyOf pads with zeros: 16000 bytes are 8000 16-bit samples, or 0.5 s at 16 kHz, then
		// the speech follows.
		byte[] pcm = Arrays.copyOf(new byte[16000], 16000 + speech.length);
		System.arraycopy(speech, 0, pcm, 16000, speech.length);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Read position in pcm, which carries across reads.
			int pos = 0;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Zero-filling first means every read past the end of pcm gives silence rather
				// than stale buffer contents.
				Arrays.fill(data, offset, offset + size, (byte) 0);
				// n drops to 0 once pcm is used up, so later reads copy nothing.
				int n = Math.max(0, Math.min(size, pcm.length - pos));
				System.arraycopy(pcm, pos, data, offset, n);
				pos += n;
				// 16000 samples × 2 bytes is 32000 bytes/s, and 1e9 / 32000 = 31250 ns per byte,
				// so a 3200-byte read sleeps 0.1 s, as a real device would.
				LockSupport.parkNanos(size * 31250L);
				// Always reports a full read, so the recorder never sees a short read or end of
				// stream.
				return size;
			}
		});
	}

	private final RecognizerListener listener = new RecognizerListener() {
		void call(String what) {
			assertTrue(what + " off the main thread", Looper.myLooper() == Looper.getMainLooper());
			calls.add(what);
		}

		public void onBeginOfSpeech() { call("begin"); }
		// Left out of calls because how often it is called varies from run to run.
		public void onBufferReceived(byte[] buffer, int volume) { maxVolume = Math.max(maxVolume, volume); }
		public void onEndOfSpeech() { call("endOfSpeech"); }
		public void onCancel() { call("cancel"); }
		public void onEnd(SpeechError error) { call("end " + (error == null ? null : error.getErrorCode())); }

		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
			// Records the first result's text and the isLast flag; an empty list records empty
			// text.
			call("results " + (results.isEmpty() ? "" : results.get(0).text) + " " + isLast);
		}
	};

	private SpeechRecognizer listen(byte[] pcm, String initParams) {
		microphone(pcm);
		SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, initParams);
		recognizer.setSampleRate(SpeechConfig.RATE.rate16k);
		recognizer.startListening(listener, "sms", "vad_timeout=2000", null);
		return recognizer;
	}

	@After
	public void reset() {
		// setCheckNetwork is global, so turning it back off keeps one test's network check from
		// reaching the next.
		MscSetting.setCheckNetwork(false);
	}

	@Test
	public void speechComesBackAsItsText() throws Exception {
		// Volume 50 gives amplitude 15000, well above the decoder's quiet threshold.
		listen(SpeechEngine.synthesize("CCTV-5 体育", 16000, 50), "appid=42");
		Await.until("onEnd", () -> calls.size() == 4);
		assertEquals(Arrays.asList("begin", "endOfSpeech", "results CCTV-5 体育 true", "end null"), calls);
		assertTrue(maxVolume > 0);
	}

	@Test
	public void endsWithAnErrorWithoutSpeechAppidOrNetwork() throws Exception {
		// The three sessions run one after another, each awaited by count before the next, so the
		// list order matches: silent mic → 10118, no appid → 20007, no active network with
		// checking on → 20001.
		listen(new byte[0], "appid=42");
		Await.until("onEnd", () -> !calls.isEmpty());
		listen(new byte[0], "dvc=1");
		Await.until("onEnd", () -> calls.size() == 2);
		MscSetting.setCheckNetwork(true);
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		listen(new byte[0], "appid=42");
		Await.until("onEnd", () -> calls.size() == 3);
		assertEquals(Arrays.asList("end 10118", "end 20007", "end 20001"), calls);
	}

	@Test
	public void cancelDropsTheRecording() throws Exception {
		SpeechRecognizer recognizer = listen(SpeechEngine.synthesize("CCTV", 16000, 50), "appid=42");
		// Waiting for begin puts the cancel in the middle of speech.
		Await.until("speech", () -> calls.contains("begin"));
		recognizer.cancel();
		Await.settle(300);
		// After cancel there is no endOfSpeech, no results and no onEnd.
		assertEquals(Arrays.asList("begin", "cancel"), calls);
	}
}
