/*
 * A scheduled pool of three core threads, named for the SDK and marked daemon so they never keep
 * the process's JVM from exiting.
 */
package com.adsmogo.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's background thread pool: schedule(Runnable, long, TimeUnit) runs the work off the main
 * thread.
 */
public class AdsMogoScheduledExecutorService extends ScheduledThreadPoolExecutor {

	public AdsMogoScheduledExecutorService() {
		// With a core size of 3, at most three tasks run at once and further due tasks wait in the
		// queue.
		super(3, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "AdsMOGO SDK");
				thread.setDaemon(true);
				return thread;
			}
		});
	}
}
