/*
 * until moves the main looper's clock forward in 100 ms steps; untilDue only runs work that is
 * already due. Both poll with short real sleeps so background threads can deliver, and both fail
 * the test after PATIENCE_MILLIS of wall time. started is built on until and picks out one started
 * activity.
 */
package com.oblalio.mmv.aini;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Lets the app run (main looper clock and the server's answers) until what a test waits for happens. */
public final class Await {

	/** How long a wait may last in real time: on a busy machine the server's answers come late. */
	private static final long PATIENCE_MILLIS = 30000;

	public static void until(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + PATIENCE_MILLIS; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits like until, but runs only what is already due: the main looper's clock stays where it is. */
	public static void untilDue(Callable<Boolean> condition) throws Exception {
		// The condition is checked once before any looper work, so a condition already met returns
		// without running anything.
		boolean met = condition.call();
		for (long end = System.currentTimeMillis() + PATIENCE_MILLIS; !met && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			met = condition.call();
		}
		if (!met) {
			fail("timed out waiting for the condition");
		}
	}

	/** The next activity the app starts of the given class; those started before it are passed over. */
	public static Intent started(final Class<?> activity) throws Exception {
		// A one-element array lets the anonymous Callable hand its result back.
		final Intent[] found = new Intent[1];
		until(activity.getSimpleName() + " to start", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each intent is taken off the shadow's record as it is checked, so earlier
				// intents of other classes are discarded. The found[0] == null guard stops taking
				// intents once there is a match, which leaves later intents for the next caller.
				for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
					if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
						found[0] = next;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}
}
