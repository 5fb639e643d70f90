/*
 * A test helper for Robolectric's paused main looper. It sleeps in real time and advances the
 * looper clock by the same amount, so posted callbacks run as time passes.
 */
package com.iflytek;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the paused main looper, its clock moving with real time. */
public final class Await {
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 20 seconds and fails the test if the condition is still
		// false.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/**
	 * Lets a fixed span pass on both clocks without waiting on any condition.
	 */
	public static void settle(int millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
