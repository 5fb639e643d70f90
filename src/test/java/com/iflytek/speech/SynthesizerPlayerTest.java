/*
 * TEXT is played through SynthesizerPlayer, every byte written to Robolectric's AudioTrack is
 * captured, and the result is decoded back to the text. The tests also check the final percent, a
 * tts_ log file, pause and resume, cancel, and error codes. The onPlayBegin hook lets a test act
 * on the player at the moment playback starts.
 */
package com.iflytek.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.iflytek.Await;
import com.iflytek.msc.network.FileDirs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import engine.SpeechEngine;

@RunWith(RobolectricTestRunner.class)
public class SynthesizerPlayerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<>();
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Appends each buffer written to any shadow AudioTrack to played.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener track = (t, data, format) -> played.writeBytes(data);
	private SynthesizerPlayer player;
	/**
	 * No-op by default; tests replace it before play.
	 */
	private Consumer<SynthesizerPlayer> onPlayBegin = p -> { };

	private final SynthesizerPlayerListener listener = new SynthesizerPlayerListener() {
		public void onBufferPercent(int percent, int beginPos, int endPos) { }
		public void onPlayPaused() { calls.add("paused"); }
		public void onPlayResumed() { calls.add("resumed"); }
		public void onPlayPercent(int percent, int beginPos, int endPos) { calls.add("percent " + percent); }
		public void onEnd(SpeechError error) { calls.add("end " + (error == null ? null : error.getErrorCode())); }

		public void onPlayBegin() {
			calls.add("begin");
			// player is assigned in play before playText, so the hook receives the live player.
			onPlayBegin.accept(player);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Clears the same static SpeechSynthesizer instance that SpeechSynthesizerTest resets.
		new SpeechSynthesizerTest().forgetSynthesizer();
		ShadowAudioTrack.addAudioDataListener(track);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(track);
		// The illegal-state flag is static, so it is switched off to keep it out of later tests.
		ShadowAudioTrack.enableIllegalStateOnPlay(false);
	}

	private void play(String appId) {
		player = new SynthesizerPlayer(context, appId);
		player.playText(SpeechSynthesizerTest.TEXT, null, listener);
	}

	@Test
	public void textPlaysToTheEnd() throws Exception {
		play("appid=42");
		Await.until("onEnd", () -> calls.contains("end null"));
		assertEquals("begin", calls.get(0));
		assertEquals(Arrays.asList("percent 100", "end null"), calls.subList(calls.size() - 2, calls.size()));
		// Decoding at 16000 Hz requires the played track to be 16 kHz PCM.
		assertEquals(SpeechSynthesizerTest.TEXT, SpeechEngine.recognize(played.toByteArray(), played.size(), 16000));
		boolean saved = false;
		// At least one tts_ file in the msclib directory must contain "percent=100".
		for (File log : new File(FileDirs.getMsclibDir(context)).listFiles((dir, name) -> name.startsWith("tts_"))) {
			saved |= Files.readString(log.toPath()).contains("percent=100");
		}
		assertTrue(saved);
	}

	@Test
	public void pauseAndResume() throws Exception {
		// Pauses as soon as playback begins.
		onPlayBegin = SynthesizerPlayer::pause;
		play("appid=42");
		Await.until("paused", () -> calls.contains("paused"));
		Await.settle(300);
		assertFalse(calls.toString(), calls.contains("end null"));
		player.resume();
		Await.until("onEnd", () -> calls.contains("end null"));
		assertTrue(calls.toString(), calls.indexOf("resumed") > calls.indexOf("paused"));
	}

	@Test
	public void cancelStopsWithoutAnEnd() throws Exception {
		// Cancelling at begin must leave "begin" as the only call.
		onPlayBegin = SynthesizerPlayer::cancel;
		play("appid=42");
		Await.until("begin", () -> calls.contains("begin"));
		Await.settle(300);
		assertEquals(Arrays.asList("begin"), calls);
	}

	@Test
	public void synthesisOrTrackErrorsEndThePlay() throws Exception {
		// AudioTrack.play now throws IllegalStateException, which must end the play with 20015
		// after begin.
		ShadowAudioTrack.enableIllegalStateOnPlay(true);
		play("appid=42");
		Await.until("onEnd", () -> calls.contains("end 20015"));
		// Reset so the second player is built with the empty appid instead of reusing the first
		// one's setup.
		new SpeechSynthesizerTest().forgetSynthesizer();
		play("");
		Await.until("onEnd", () -> calls.contains("end 20007"));
		// The second run fails before any begin.
		assertEquals(Arrays.asList("begin", "end 20015", "end 20007"), calls);
	}
}
