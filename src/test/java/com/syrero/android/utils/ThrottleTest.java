/*
 * Checks a Throttle that has a 20 ms quiet delay and a 100 ms ceiling on the main looper, moving
 * Robolectric's paused clock forward by hand.
 */
package com.syrero.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThrottleTest {

	private int mRuns;
	private final Throttle mThrottle = new Throttle("test", new Runnable() {
		@Override
		public void run() {
			mRuns++;
		}
	}, new Handler(Looper.getMainLooper()), 20, 100);

	@Test
	public void aBurstRunsOnceAfterTheLastEvent() {
		mThrottle.onEvent();
		// A second event at 10 ms pushes the run back to 30 ms: at 29 ms nothing has run, and at
		// 30 ms exactly one run has happened.
		idle(10);
		mThrottle.onEvent();
		idle(19);
		assertEquals(0, mRuns);
		idle(1);
		assertEquals(1, mRuns);
		idle(200);
		assertEquals(1, mRuns);
	}

	@Test
	public void aSteadyStreamRunsEveryMaxDelay() {
		for (int ms = 0; ms < 100; ms += 10) {
			mThrottle.onEvent();
			// Events every 10 ms never leave a 20 ms gap. The last wait is 9 ms, so the clock
			// stops at 99 ms, one short of the ceiling.
			idle(ms < 90 ? 10 : 9);
		}
		assertEquals(0, mRuns);
		idle(1);
		assertEquals(1, mRuns);
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
