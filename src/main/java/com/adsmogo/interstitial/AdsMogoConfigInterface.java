/*
 * Contract an ad view fulfils so that shared config, counting and report code can reach its config
 * center, a weak activity reference, the background scheduler and a main-thread handler.
 */
package com.adsmogo.interstitial;

import android.app.Activity;
import android.os.Handler;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.util.AdsMogoScheduledExecutorService;

import java.lang.ref.WeakReference;

/**
 * What the config chain, the counting and the reports need of an ad view.
 */
public interface AdsMogoConfigInterface {

	AdsMogoConfigCenter getAdsMogoConfigCenter();

	/**
	 * Because the reference is weak, get() returns null once the activity has been collected, so
	 * callers must check it.
	 */
	WeakReference<Activity> getActivityReference();

	AdsMogoScheduledExecutorService getScheduler();

	/** A handler on the main thread. */
	Handler getHandler();

	/** Called off the main thread once the config chain holds a config. */
	void isReadyLoadAd();
}
