/*
 * SpeechSynthesizer must turn text into audio delivered in contiguous pieces on the main thread,
 * with matching positions and percentages. The gathered audio is decoded back to the text with
 * SpeechEngine.recognize, and the per-session and total flow counters are checked against it. A
 * missing appid and destroy are covered too. Before each test, reflection clears the static
 * singleton.
 */
package com.iflytek.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.iflytek.Await;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.SpeechEngine;

@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesizerTest {
	/**
	 * 22 characters, shared with SynthesizerPlayerTest.
	 */
	static final String TEXT = "欢迎收看CCTV-5体育频道，现在播报新闻。";
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<>();
	private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
	/**
	 * The length that percentages are computed against; the destroy test swaps in a longer text.
	 */
	private String text = TEXT;
	/**
	 * End position of the last piece; the next piece must begin there, so no text is skipped or
	 * repeated.
	 */
	private int covered = 0;
	private int percent = 0;

	private final SynthesizerListener listener = new SynthesizerListener() {
		public void onBegin() { calls.add("begin"); }

		public void onBuffer(ArrayList<byte[]> buffer, int iPercent, int beginPos, int endPos) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			assertEquals(covered, beginPos);
			// Integer percent of text consumed, e.g. endPos 11 of 22 gives 50.
			assertEquals(endPos * 100 / text.length(), iPercent);
			covered = endPos;
			percent = iPercent;
			buffer.forEach(audio::writeBytes);
			calls.add("buffer");
		}

		public void onEnd(SpeechError error) { calls.add("end " + (error == null ? null : error.getErrorCode())); }
	};

	/** Each test makes its own instance. */
	@Before
	public void forgetSynthesizer() throws Exception {
		// Clears the private static instance so getInstance in this test does not hand back the
		// object made with an earlier test's parameters.
		Field instance = SpeechSynthesizer.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The null target is allowed because the field is static.
		instance.set(null, null);
	}

	@Test
	public void textIsSpokenPieceByPieceAndCounted() throws Exception {
		SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance(context, "appid=42");
		// true reads the running total and false reads the last session, as the closing assertions
		// expect.
		int totalDown = synthesizer.getDownFlow(true);
		int totalUp = synthesizer.getUpFlow(true);
		assertTrue(synthesizer.startSynthesis(TEXT, null, listener));
		Await.until("onEnd", () -> calls.contains("end null"));
		assertEquals("begin", calls.get(0));
		assertTrue(calls.size() > 3);
		assertEquals("end null", calls.get(calls.size() - 1));
		assertEquals(TEXT.length(), covered);
		assertEquals(100, percent);
		assertEquals(TEXT, SpeechEngine.recognize(audio.toByteArray(), audio.size(), SpeechConfig.getTtsSampleRate()));

		assertEquals(audio.size(), synthesizer.getDownFlow(false));
		// Upload flow equals the UTF-8 size of TEXT: 16 three-byte characters plus 6 ASCII, 54
		// bytes.
		assertEquals(TEXT.getBytes(StandardCharsets.UTF_8).length, synthesizer.getUpFlow(false));
		assertEquals(totalDown + audio.size(), synthesizer.getDownFlow(true));
		assertEquals(totalUp + synthesizer.getUpFlow(false), synthesizer.getUpFlow(true));
	}

	@Test
	public void withoutAppidNothingStarts() throws Exception {
		// With empty parameters startSynthesis returns false, yet onEnd still arrives with 20007.
		assertFalse(SpeechSynthesizer.getInstance(context, "").startSynthesis(TEXT, null, listener));
		Await.until("onEnd", () -> !calls.isEmpty());
		Await.settle(300);
		assertEquals(Arrays.asList("end 20007"), calls);
	}

	@Test
	public void destroyStopsTheCalls() throws Exception {
		SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance(context, "appid=42");
		// 88 characters, so the session has more pieces to go through.
		text = TEXT + TEXT + TEXT + TEXT;
		// The session thread counts each piece under TtsEngine's lock, so it cannot finish before destroy().
		synchronized (com.iflytek.msc.tts.TtsEngine.class) {
			synthesizer.startSynthesis(text, null, listener);
			synthesizer.destroy();
		}
		Await.settle(300);
		// The call list goes into the message so a failure shows what did arrive.
		assertFalse(calls.toString(), calls.contains("end null"));
	}
}
