package com.ixvatia;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A condition a test waits for while the app's background work (transfers, servers) comes back. */
abstract class Wait {
	abstract boolean done() throws Exception;

	/**
	 * Runs the main looper, its clock (frames, animations, delayed messages) moved on by the real time
	 * passed, until the wait is done; fails after 60 s.
	 */
	static void until(Wait wait) throws Exception {
		long start = System.currentTimeMillis();
		for (long last = start; !wait.done(); ) {
			assertTrue("timed out", last - start < 60000);
			Thread.sleep(10);
			long now = System.currentTimeMillis();
			// Moves the looper's clock on by the wall time since the last pass, so delayed
			// messages come due roughly as in a running app.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	/** Waits for the screen the app starts next, which must be of the given type, and gives its intent. */
	static Intent started(final Application app, Class<?> type) throws Exception {
		until(new Wait() {
			boolean done() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		// The peek left the intent queued; this takes it off, so a later call waits for the next
		// start.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
