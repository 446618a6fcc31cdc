package com.welravia.SmsHelper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until a condition holds: replies, filters and cache reloads come from worker threads. */
public class Waits {

	/** Idles the main looper every 10 ms until done holds or 30 s have passed; returns done. */
	public static boolean until(BooleanSupplier done) throws InterruptedException {
		long end = System.nanoTime() + 30_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return done.getAsBoolean();
	}
}
