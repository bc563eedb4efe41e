/*
 * Callbacks an interstitial-mode AdsMogoInterstitial makes. The int-returning ones set, in
 * seconds, when the next ad load runs, and onInterstitialCloseAd lets the app take over closing.
 */
package com.adsmogo.interstitial;

import android.view.View;

/**
 * What an interstitial AdsMogoInterstitial tells its user.
 */
public interface AdsMogoInterstitialListener {

	/** The ad was shown; the next one is loaded after the seconds returned. */
	int onInterstitialSucceed(String adName);

	/** A ration of that name is asked for an ad. */
	void onInterstitialStartReady(String adName);

	/** An ad is ready to show. */
	void onInterstitialReadyed(String adName);

	/** A view to lay over the shown ad, or null. */
	View onInterstitialGetView();

	/** No ration gave an ad; loading is tried again after the seconds returned. */
	int onInterstitialFailed();

	/** The close button was tapped; false lets the SDK close the ad. */
	boolean onInterstitialCloseAd();

	void onInterstitialClickAd(String adName);

	/** The user tapped the ad. */
	void onInterstitialRealClickAd(String adName);
}
