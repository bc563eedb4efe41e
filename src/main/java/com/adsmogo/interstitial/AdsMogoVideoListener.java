/*
 * Callbacks a video-mode AdsMogoInterstitial makes. onVideoError and OnVideoPlay return the
 * seconds until the next load, and onVideoError is called both when no ad arrives and when
 * playback fails.
 */
package com.adsmogo.interstitial;

/**
 * What a video AdsMogoInterstitial tells its user.
 */
public interface AdsMogoVideoListener {

	/** No ad, or it can't play; loading is tried again after the seconds returned. */
	int onVideoError();

	void onVideoClickAd(String adName);

	/** The video started; the next one is loaded after the seconds returned. */
	int OnVideoPlay(String adName);

	/** The video finished and closed. */
	void OnVideoEnd();

	/** An ad is ready to play. */
	void onVideoLoadingFinished(String adName);

	/** The user tapped the video. */
	void onVideoRealClickAd(String adName);

	/** A ration of that name is asked for an ad. */
	void onVideoStartLoading(String adName);
}
