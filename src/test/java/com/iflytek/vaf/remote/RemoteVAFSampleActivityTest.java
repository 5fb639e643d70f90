/*
 * RemoteVAFSampleActivity runs against TvStandIn over loopback: TV socket on port 3081, an NLP
 * HTTP server, and audio from SpeechRecognizerTest.microphone. The tests check the candidate list
 * and selection, toasts, repeated init, sessions that end without a list, and a cancel sent by the
 * TV. tv.received() records the TV side of each exchange.
 */
package com.iflytek.vaf.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.widget.ListView;
import android.widget.Toast;

import com.iflytek.Await;
import com.iflytek.speech.SpeechRecognizerTest;
import com.iflytek.vaf.mobie.RemoteVAF;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import engine.SpeechEngine;
import tv.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteVAFSampleActivityTest {
	private TvStandIn tv;
	private ActivityController<RemoteVAFSampleActivity> controller;
	private RemoteVAFSampleActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		// nlpPort 0 lets the HTTP server take a free port; "42" becomes the appid in the init
		// manifest.
		tv = new TvStandIn(0, "42");
	}

	private void launch() {
		// Points the activity at loopback, where the TV socket listens.
		Intent intent = new Intent().putExtra("Device_choice_ip", "127.0.0.1");
		controller = Robolectric.buildActivity(RemoteVAFSampleActivity.class, intent).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.yudian_listView1);
	}

	@After
	public void tearDown() {
		// The activity is torn down before the TV, so its connection closes first.
		controller.pause().stop().destroy();
		tv.stop();
	}

	/** The TV got init; the phone reads the answer within a second of connecting. */
	private void awaitInit() throws InterruptedException {
		Await.until("init", () -> tv.received().contains("{\"cmd\":\"init\"}"));
		Await.settle(1500);
	}

	private List<String> press(String speech, String tvGets) throws InterruptedException {
		// null means an empty clip, so the microphone gives only silence.
		SpeechRecognizerTest.microphone(speech == null ? new byte[0] : SpeechEngine.synthesize(speech, 16000, 50));
		// Messages already received are counted so that only the new ones are searched and
		// returned.
		int seen = tv.received().size();
		activity.findViewById(R.id.start_button).performClick();
		Await.until(tvGets, () -> tv.received().stream().skip(seen).anyMatch(m -> m.contains(tvGets)));
		Await.settle(300);
		return tv.received().subList(seen, tv.received().size());
	}

	private void assertToast(int text) {
		// Runs pending main-looper work so a posted toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast().toString());
	}

	@Test
	public void choosingACandidateFromTheList() throws Exception {
		tv.start();
		launch();
		awaitInit();
		// The TV's start carries NLP parameters, one of them empty.
		Bundle nlp = new Bundle();
		// A null value, the empty parameter the start answer must carry.
		nlp.putString("NLP-city", null);
		nlp.putString("NLP-area", "hefei");
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(nlp);
		// TvStandIn adds this as "bundle" in its start answer.
		tv.mStartBundle = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
		String got = press("CCTV", "onResult").toString();
		// (?s) lets . span newlines; start, onVolume and onReging must come in that order.
		assertTrue(got, got.matches("(?s).*\"start\".*\"onVolume\".*\"onReging\".*"));
		assertTrue(ShadowToast.showedToast("正在录音"));
		// "CCTV" matches CCTV-1, CCTV-2 and CCTV-5, so 3 entries, with CCTV-2 second.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("CCTV-2 财经", list.getAdapter().getItem(1));
		// One toast each for start, recording (shown again on each volume update), end and the list.
		List<Toast> shown = shadowOf(activity.getApplication()).getShownToasts();
		assertTrue(shown.size() > 4);
		assertEquals(4, shown.stream().distinct().count());

		list.performItemClick(null, 1, 1);
		// The TV maps index 1 to the second Action Display in its last NLP answer.
		Await.until("select", () -> tv.received().contains("selected: CCTV-2 财经"));
		assertTrue(tv.received().contains("{\"cmd\":\"select\",\"index\":1}"));
		// The list is cleared once a candidate is chosen.
		assertNull(list.getAdapter());
	}

	@Test
	public void connectingAgainRightAway() throws Exception {
		tv.start();
		// Passes if the back-to-back inits throw nothing.
		launch();
		// Each init releases the unit made just before, whose write thread may not have its handler yet.
		for (int i = 0; i < 5; i++)
			RemoteVAF.init(activity, "127.0.0.1");
	}

	@Test
	public void endsWithoutAList() throws Exception {
		launch();
		// The TV is not started yet, so the press must only toast that there is no connection.
		activity.findViewById(R.id.start_button).performClick();
		assertToast(R.string.VAF_REC_NOT_CONNECT_TV);
		tv.start();
		awaitInit();

		// One hit makes quiet and close "true", and no list is shown.
		press("湖南卫视", "onResult");
		assertNull(list.getAdapter());
		assertToast(R.string.end_record);

		// No channel matches, so the NLP answer has status 4.
		press("天气", "onResult");
		assertToast(R.string.VAF_REC_NO_UNDERSTAND);

		// Silence produces onError instead of onResult.
		press(null, "onError");
		assertToast(R.string.VAF_REC_NO_SPEAK);

		SpeechRecognizerTest.microphone(new byte[0]);
		activity.findViewById(R.id.start_button).performClick();
		// A last message of onVolume means recording is under way.
		Await.until("recording", () -> tv.received().get(tv.received().size() - 1).contains("onVolume"));
		// The cancel carries the talkid of the current start.
		tv.send("cancel");
		Await.settle(300);
		int seen = tv.received().size();
		// Nothing more may reach the TV within 3.5 s of the cancel.
		Await.settle(3500);
		assertEquals("[]", tv.received().subList(seen, tv.received().size()).toString());
	}
}
