package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Runs the paused main looper while worker threads post to it, until a condition holds. */
public class MainLoop {

	public static void runUntil(Callable<Boolean> done) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			looper.idle();
			Thread.sleep(10);
		}
		looper.idle();
	}
}
