/*
 * Uploads are checked against SpeechEngine's per-name store: a whole block must arrive intact with
 * its callbacks in order, cancel must bring onCancel but no clean end, and parameters without an
 * appid must end in error before connecting. Each callback appends one string to calls, and the
 * assertions compare against that list.
 */
package com.iflytek.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.iflytek.Await;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.SpeechEngine;

@RunWith(RobolectricTestRunner.class)
public class DataUploaderTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<>();
	/**
	 * Filled from a seeded Random in the first test, so the bytes are the same on every run.
	 */
	private final byte[] data = new byte[10000];

	private final DataUploaderListener callback = new DataUploaderListener() {
		public void onConnected() { calls.add("connected"); }
		// Progress entries look like "10000/10000", uploaded over total.
		public void onDataUploaded(int uploaded, int total) { calls.add(uploaded + "/" + total); }
		public void onCancel() { calls.add("cancel"); }
		public void onEnd(SpeechError error) { calls.add("end " + (error == null ? null : error.getErrorCode())); }
	};

	@Test
	public void blockArrivesWhole() throws Exception {
		// Random content would show reordered or dropped chunks that an all-zero block would hide.
		new Random(7).nextBytes(data);
		new DataUploader(context).uploadData(callback, "userwords", data, "appid=42");
		Await.until("onEnd", () -> calls.contains("end null"));
		assertEquals("connected", calls.get(0));
		// Only the last two entries are pinned because how many progress entries come before them
		// depends on chunking; the final progress must equal the total.
		assertEquals(Arrays.asList("10000/10000", "end null"), calls.subList(calls.size() - 2, calls.size()));
		assertArrayEquals(data, SpeechEngine.getUpload("userwords"));
	}

	@Test
	public void cancelBringsOnCancel() throws Exception {
		DataUploader uploader = new DataUploader(context);
		// 1 << 20 is 1048576 bytes, large enough that the upload is still running when cancel
		// comes right after.
		uploader.uploadData(callback, "contacts", new byte[1 << 20], "appid=42");
		uploader.cancel();
		Await.until("onCancel", () -> calls.contains("cancel"));
		Await.settle(300);
		assertFalse(calls.toString(), calls.contains("end null"));
	}

	@Test
	public void withoutAppidItEndsUnconnected() throws Exception {
		new DataUploader(context).uploadData(callback, "a", data, "dvc=1");
		Await.until("onEnd", () -> !calls.isEmpty());
		Await.settle(300);
		// Exactly one entry: no "connected" and no progress.
		assertEquals(Arrays.asList("end 20007"), calls);
		// getUpload gives null when beginUpload never ran for the name, so nothing reached the
		// store.
		assertNull(SpeechEngine.getUpload("a"));
	}
}
