/*
 * Shared helpers for the Robolectric tests. runUntil drives the paused main looper while
 * background work finishes. serve writes path and content pairs into a fresh folder and points the
 * stub server at it. find and requested search the server's request log by URL text.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

public class TestSupport {

	/** Runs the paused main looper while worker threads post to it, until a condition holds. */
	public static void runUntil(Callable<Boolean> done) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Gives up with an AssertionError after 20 seconds so that a condition that never holds
		// fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each pass runs the main-looper tasks posted so far, then sleeps 10 ms to let worker
			// threads progress.
			looper.idle();
			Thread.sleep(10);
		}
		// A last idle runs whatever was posted right before the condition turned true.
		looper.idle();
	}

	/** Has the stand-in server serve a new folder holding the given path and content pairs. */
	public static File serve(TemporaryFolder tmp, String... pathsAndContents) throws IOException {
		File root = tmp.newFolder();
		// The arguments come in pairs of path then content, so an odd count leaves the last path
		// without content and the indexing throws.
		for (int i = 0; i < pathsAndContents.length; i += 2) {
			File file = new File(root, pathsAndContents[i]);
			// Creates nested folders so that paths such as cfg/config/308/app/us/6 can be written.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		StubServer.serve(root);
		return root;
	}

	/** The first request that the stand-in server saw whose URL contains the text, or null. */
	public static StubServer.Request find(String text) {
		// Holds the log's lock for the whole loop, so the iteration does not run during a change
		// made by writers that take the same lock.
		synchronized (StubServer.log) {
			for (StubServer.Request request : StubServer.log) {
				if (request.url.contains(text)) {
					return request;
				}
			}
		}
		return null;
	}

	public static boolean requested(String text) {
		return find(text) != null;
	}
}
